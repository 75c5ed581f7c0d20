package corona.monitor.app.network.model;

/**
 * One row of the statistics table, as text exactly as the page shows it ("1,234", "+5").
 */
public class CountryData {
    /**
     * Figures keep the page's commas and '+' signs. Clean them before parsing.
     */
    public String country, totalCases, newCases, totalDeaths, newDeaths, totalRecovered,
            activeCases, seriousCritical, casesPerMillion;
}
