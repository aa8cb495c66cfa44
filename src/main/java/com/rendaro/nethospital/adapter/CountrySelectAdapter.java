/*
 * Backs an expandable, sectioned country picker. setCountries stores countries grouped by a key
 * character, builds a name search index in CountryCodeLoader, rebuilds the sections and calls
 * refresh. applyFilter rebuilds the parallel sectionTitles and sectionCountries lists from that
 * map, and every group and child accessor reads only those two lists. Until setCountries has run,
 * both lists are null, the group count is 0 and applyFilter returns without doing anything.
 * Sections follow the HashMap's iteration order, which is not sorted by letter.
 */
package com.rendaro.nethospital.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendaro.nethospital.R;
import com.rendaro.nethospital.data.Country;
import com.rendaro.nethospital.loader.CountryCodeLoader;
import com.rendaro.nethospital.view.CountryListEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CountrySelectAdapter extends
        CountryListEvents.ExpandableAdapterBase {

    private class CountryGroupViewHolder {

        private TextView groupTitle;
    }

    private class CountryChildViewHolder {

        private TextView countryName;
        private TextView countryCallingCode;

    }

    /**
     * Parallel to sectionCountries: index i holds the title of the section whose countries sit at
     * index i there.
     */
    private ArrayList<String> sectionTitles;
    private ArrayList<ArrayList<Country>> sectionCountries;
    /**
     * The full unfiltered data. applyFilter always starts from this map, so successive filters do
     * not compound.
     */
    private HashMap<Character, ArrayList<Country>> countriesByLetter;

    private CountryCodeLoader searchHelper;
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getCountry(groupPosition,childPosition);
    }
    public CountrySelectAdapter(CountryListEvents methods) {
        super(methods);
    }

    /**
     * Collects every country name across all sections into one list and hands it to a new
     * CountryCodeLoader. If any section list is null, the method returns before buildIndex is
     * called.
     */
    private void buildSearchIndex() {
        searchHelper = new CountryCodeLoader();
        ArrayList<String> searchIndex = new ArrayList<String>();
        for (Map.Entry<Character, ArrayList<Country>> entry : this.countriesByLetter.entrySet()) {
            ArrayList<Country> sectionCountries = entry.getValue();
            if (sectionCountries == null) {
                return;
            }
            for (Country country : sectionCountries) {
                searchIndex.add(country.getCountryName());
            }
        }
        searchHelper.buildIndex(searchIndex);
    }

    public void setCountries(HashMap<Character, ArrayList<Country>> countriesByLetter) {
        this.countriesByLetter = countriesByLetter;
        buildSearchIndex();
        // Must run after buildSearchIndex, because applyFilter returns early while searchHelper is
        // null.
        applyFilter(null);
        refresh();
    }

    public void applyFilter(String keywords) {
        if (searchHelper == null) {
            return;
        }
        ArrayList<String> matches = searchHelper.search(keywords);
        // with no matches every country is kept
        boolean isEmptyFilter = (matches == null || matches.size() <= 0);
        if (isEmptyFilter) {
            matches = new ArrayList<String>();
        }
        // Matches go into a map keyed by name, and duplicates collapse to one key. Matching is by
        // exact country name: with matches ["Chad"], only the country named exactly "Chad"
        // survives, so only its section remains, with one child.
        HashMap<String, String> filter = new HashMap<String, String>();
        for (String match : matches) {
            filter.put(match, match);
        }
        sectionTitles = new ArrayList<String>();
        sectionCountries = new ArrayList<ArrayList<Country>>();

        for (Map.Entry<Character, ArrayList<Country>> entry : countriesByLetter.entrySet()) {
            ArrayList<Country> countries = entry.getValue();
            ArrayList<Country> matchingCountries = new ArrayList<Country>();
            for (Country country : countries) {
                if (isEmptyFilter || filter.containsKey(country.getCountryName()))
                    matchingCountries.add(country);
            }
            // Sections the filter leaves empty are dropped entirely, so group positions shift with
            // each filter.
            if (matchingCountries.size() > 0) {
                sectionTitles.add(String.valueOf(entry.getKey()));
                sectionCountries.add(matchingCountries);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // Null-safe, so the list can be drawn before setCountries has run.
        return (sectionTitles == null) ? 0 : sectionTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPos) {
        if (sectionCountries == null) {
            return 0;
        }
        // Throws IndexOutOfBoundsException when groupPos is past the current section count.
        ArrayList<Country> countries = sectionCountries.get(groupPos);
        return countries == null ? 0 : countries.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        // Returns null when the filter left no sections; with sections present, an out-of-range
        // index still throws.
        if (sectionTitles.size() == 0) {
            return null;
        }
        return sectionTitles.get(groupPosition);
    }

    public Country getCountry(int groupPosition, int childPosition) {

        Country country = null;
        // size() is called outside the try, so this needs setCountries to have run first. Inside
        // the try, any failure, including an out-of-range position, yields null.
        if (sectionCountries.size() != 0)
            try {
                country = sectionCountries.get(groupPosition).get(childPosition);
            } catch (Throwable ignored) {
            }
        return country;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        CountryGroupViewHolder countryGroupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_country_group, parent, false);
            countryGroupViewHolder = new CountryGroupViewHolder();
            countryGroupViewHolder.groupTitle = (TextView) convertView.findViewById(R.id.tv_item_select_country_group_title);
            convertView.setTag(countryGroupViewHolder);
        } else {
            countryGroupViewHolder = (CountryGroupViewHolder) convertView.getTag();
        }
        String gorupTitle = getGroup(groupPosition);
        countryGroupViewHolder.groupTitle.setText(gorupTitle);
        return convertView;
    }

    /**
     * Assumes the header view is a LinearLayout whose first child is a TextView; any other layout
     * throws ClassCastException.
     */
    @Override
    public void bindHeader(View convertView, String sectionTitle) {
        ((TextView) ((LinearLayout) convertView).getChildAt(0)).setText(sectionTitle);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        CountryChildViewHolder countryChildViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_country_child, parent, false);
            countryChildViewHolder = new CountryChildViewHolder();
            countryChildViewHolder.countryName = (TextView) convertView.findViewById(R.id.tv_item_select_country_child_countryname);
            countryChildViewHolder.countryCallingCode = (TextView) convertView.findViewById(R.id.tv_item_select_country_child_countrycode);
            convertView.setTag(countryChildViewHolder);
        } else {
            countryChildViewHolder = (CountryChildViewHolder) convertView.getTag();
        }
        Country country = getCountry(groupPosition, childPosition);
        // When the country is null, the recycled row keeps the texts it last displayed.
        if(country!=null){
            countryChildViewHolder.countryName.setText(country.getCountryName());
            countryChildViewHolder.countryCallingCode.setText(country.getCountryCallingCode());
        }
        return convertView;
    }
}
