/*
 * Pages through blacklist restrictions twenty at a time, returning null when the list holds no
 * entries.
 */
package jalnotia.workspace.marketing.groupletter.domain;

import java.util.Arrays;
import java.util.List;

import jalnotia.data.Page;

public class Blacklist extends AbstractInternetAddressCollection<Restriction> {

    public final static int PAGE_SIZE = 20;

    public Page<Restriction> loadPage(int pageNr) {

        if (this.size() == 0) {
            return null;
        }

        int pageToShow;
        if (pageNr >= 0) {
            pageToShow = pageNr;
        } else {
            pageToShow = 0;
        }

        final Page page = new Page<Restriction>(this.size(), PAGE_SIZE, pageToShow);
        // Entries come in the HashSet's iteration order, so pages follow no sorted order. The
        // lower bound is capped at the last index and the upper bound at the list end: with 45
        // entries and a first index of 40, subList(40, 45) yields five.
        List allRestrictions = Arrays.asList(this.getEntries().toArray());
        final int totalSize = allRestrictions.size();
        final int lowerBound = Math.min(totalSize - 1, page.getFirstIndex());
        final int upperBound = Math.min(totalSize, page.getFirstIndex() + PAGE_SIZE);
        page.setObjects(allRestrictions.subList(lowerBound, upperBound));
        return page;

    }
}
