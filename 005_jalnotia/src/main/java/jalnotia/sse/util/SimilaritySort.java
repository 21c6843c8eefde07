package jalnotia.sse.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/** Sort the given objects so that the objects most similar to the given ideal object
    are first in the array. The objects must be given as their property hashtables.
    The similarity of each string property is calculated from the size of the common
    subsequence weighted by its ratio to the lengths of both strings. The scores
    are averaged over the properties, weighted by the common subsequence size.
*/

public class SimilaritySort {
    
    // key under which sort stores the score of each hashtable
    public static Object scoreKey = new Object();

    /** Sort the given array so that the objects most similar to the ideal come first.
     */
    public static void sort(Hashtable[] real, Hashtable ideal) {

        // For each object, score is the sum of size*(size/|a|)*(size/|b|) over string properties,
        // divided by the sum of size. E.g. "abc" against "abcd" with size 3 gives 2.25 over weight
        // 3, a score of 0.75.
        for (int i=0; i<real.length; i++) {
            double score = 0.0;
            double weight = 0.0;

            for (Enumeration keys = ideal.keys() ; keys.hasMoreElements() ;) {
                Object key = keys.nextElement();
                Object aObj = ideal.get(key);
                Object bObj = real[i].get(key);
                // Properties that are not strings on both sides, or that are missing from the
                // object, are skipped. A zero size adds nothing to score or weight.
                if( (aObj instanceof String) && (bObj instanceof String) ) {
                        String a = (String)aObj;
                        String b = (String)bObj;
                        Diff lcs = new Diff(a.toLowerCase(), b.toLowerCase());
                        double size = lcs.size();
                        if( size > 0.0 ) {
                            score += size*(size/a.length())*(size/b.length());
                            weight += size;
                        }
                }
            }

            // An object with no common content keeps score 0.
            if( weight > 0.0 )
                score /= weight;

            // The score is stored in the caller's hashtable itself. scoreKey is a bare Object, so
            // it cannot equal any string key.
            real[i].put(scoreKey, new Double(score));
        }

        // sort the array, highest score first
        Arrays.sort(real, new java.util.Comparator() {
                public int compare(Object a, Object b)
                {
                    Hashtable first = (Hashtable)a;
                    Hashtable last = (Hashtable)b;
                    Double scoreA = (Double)first.get(scoreKey);
                    Double scoreB = (Double)last.get(scoreKey);
                    return scoreB.compareTo(scoreA);
                }
            }
            );
    }
}
