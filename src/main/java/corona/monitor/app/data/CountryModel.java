/*
 * Holds one country's row as read back for the list. Its nine public string fields are set once by
 * the constructor, in the same order as the table's columns, and CountryAdapter reads them
 * directly when it builds a row's text.
 */
package corona.monitor.app.data;

/**
 * One country's row of the main list, in the column order of DatabaseHelper.COLUMNS.
 */
public class CountryModel {
    public String country, totalCases, newCases, totalDeaths, newDeaths, totalRecovered,
            activeCases, seriousCritical, casesPerMillion;

    public CountryModel(String country, String totalCases, String newCases, String totalDeaths,
                        String newDeaths, String totalRecovered, String activeCases,
                        String seriousCritical, String casesPerMillion) {
        this.country = country;
        this.totalCases = totalCases;
        this.newCases = newCases;
        this.totalDeaths = totalDeaths;
        this.newDeaths = newDeaths;
        this.totalRecovered = totalRecovered;
        this.activeCases = activeCases;
        this.seriousCritical = seriousCritical;
        this.casesPerMillion = casesPerMillion;
    }
}
