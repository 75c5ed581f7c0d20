/*
 * Shows each country as one multi-line text row in a RecyclerView, and narrows the rows to those
 * whose name contains the search text. The adapter keeps two lists: the full list and the shown
 * list. getFilter builds a new kept list in performFiltering, which Android runs off the main
 * thread, and publishResults swaps it into shownItems and redraws. Row count and binding always
 * read shownItems, so until a filter publishes they show every item passed to the constructor.
 */
package corona.monitor.app.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blogspot.alrerio.coronamonitor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main list adapter: one row per country with its nine values; filtered by country name.
 */
public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.Holder> implements Filterable {
    /**
     * The full list that every filter pass searches. It is held rather than copied, so later
     * changes the caller makes to it show up in the next pass.
     */
    private final ArrayList<CountryModel> allItems;
    /**
     * Starts as the same list object as allItems, and is replaced as a whole by each published
     * filter result.
     */
    private List<CountryModel> shownItems;
    private final LayoutInflater inflater;

    public CountryAdapter(Context context, ArrayList<CountryModel> items, LayoutInflater inflater) {
        this.allItems = items;
        this.shownItems = items;
        this.inflater = inflater;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root must be a TextView, because both this cast and onBindViewHolder
        // rely on it.
        return new Holder((TextView) inflater.inflate(R.layout.country_row, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // position indexes shownItems, not allItems, so after filtering by "KOR", position 0 is
        // the first match.
        CountryModel m = shownItems.get(position);
        ((TextView) holder.itemView).setText(m.country
                + "\nCases " + m.totalCases + "  New " + m.newCases
                + "  Deaths " + m.totalDeaths + "  New " + m.newDeaths
                + "\nRecovered " + m.totalRecovered + "  Active " + m.activeCases
                + "  Critical " + m.seriousCritical + "  Per million " + m.casesPerMillion);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                // Matching is a case-insensitive substring test: "KOR" lowers to "kor", which is
                // found in "south korea".
                String part = typed.toString().toLowerCase();
                ArrayList<CountryModel> kept = new ArrayList<>();
                for (CountryModel m : allItems) {
                    if (m.country.toLowerCase().contains(part))
                        kept.add(m);
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Runs on the main thread, so the list swap and notifyDataSetChanged take effect
                // together before the next bind.
                shownItems = (List<CountryModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
