package jalnotia.tools.template;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns variable names into the index of the name in a tag list, so a ValueSource can switch on
 * it. A synonym pair {synonym, tag} gives the synonym the index of the tag.
 */
public class ValueSourceIndexer
{
    private Map<String, Integer> indexes = new HashMap<String, Integer>();

    public ValueSourceIndexer(String[] tags, String[][] synonyms)
    {
        for (int i = 0; i < tags.length; i++)
        {
            indexes.put(tags[i], new Integer(i));
        }
        for (int i = 0; synonyms != null && i < synonyms.length; i++)
        {
            Integer index = indexes.get(synonyms[i][1]);
            if (index != null)
            {
                indexes.put(synonyms[i][0], index);
            }
        }
    }

    /**
     * Returns the index of the tag (or of the tag the synonym stands for), or -1 if unknown.
     */
    public int getTagIndex(String variable)
    {
        Integer index = indexes.get(variable);
        return index == null ? -1 : index.intValue();
    }
}
