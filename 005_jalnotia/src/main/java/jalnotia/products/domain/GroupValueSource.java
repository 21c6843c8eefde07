/*
 * Resolves template variables to fields of the group set by setNextGroup. It returns null when no
 * group is set or the variable is unknown. Tag names map to indexes through one shared
 * ValueSourceIndexer, and the switch constants must match positions in the tag array. Both path
 * forms follow parent links from the group up to, but not including, the client's theme root. One
 * joins plain names with "/", the other joins HTML links to each group's view page with " - ".
 */
package jalnotia.products.domain;

import java.util.Iterator;
import java.util.LinkedList;

import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ClientVisibilities;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * A Value source providing fields of current group. 
 */
public class GroupValueSource implements ValueSource{

    
    private static final String[]GROUP_TAGS = new String[]{
        "group_name",
        "group_code",
        "group_info",
        "group_path",
        "group_path_plain",
        "group_id",
    };

    /**
     * Each constant equals its tag's position in GROUP_TAGS; reordering one without the other maps
     * a variable to the wrong field.
     */
    private static final int VAR_GROUP_NAME = 0;
    private static final int VAR_GROUP_CODE = 1;
    private static final int VAR_GROUP_INFO = 2;
    private static final int VAR_GROUP_PATH = 3;
    private static final int VAR_GROUP_PATH_PLAIN = 4;
    private static final int VAR_GROUP_ID = 5;

    
    /**
     * Empty: no alternate names are given for any tag.
     */
    private static final String[][]SYNONYMS = new String[][]{        
    };
    
    private static final ValueSourceIndexer indexer = new ValueSourceIndexer(GROUP_TAGS,SYNONYMS);
    
    /**
     * Supplies the base URL, the link target and the theme root where paths stop.
     */
    private ClientInfo info;
    private ProductGroup group;
    
    public GroupValueSource(ClientInfo info){
        this.info = info;
    }
    
    public void setNextGroup(ProductGroup group){
        this.group = group;
    }
    
    public String getValue(String variable) throws Exception {
        if (group==null)
        	return null;
        switch (indexer.getTagIndex(variable)) {
        case VAR_GROUP_NAME:
        	return group.getName();
        case VAR_GROUP_CODE:
        	return group.getGroupCode();
        case VAR_GROUP_INFO:
            // Hidden info text yields null, the same result as an unknown variable.
            if (group.isInfoTextVisible()) {
                return group.getInfoText();
            } else {
                return null;
            }
        case VAR_GROUP_PATH:
        	return groupPath();
        case VAR_GROUP_PATH_PLAIN:
        	return groupPathPlain();
        case VAR_GROUP_ID:
            return group.getId().toString();
        default:
            return null;
        }
    }

    private String groupPathPlain() throws Exception {
        LinkedList groups = pathListFromRoot();
        StringBuffer path = new StringBuffer();
        int i = 0;
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            ProductGroup cg = (ProductGroup) iter.next();
            // The counter puts separators only between names: a path of groups A then B gives
            // "A/B".
            if (i++ > 0)
                path.append('/');
            path.append(cg.getName());
        }
        return path.toString();
    }
    
    private String groupPath() throws Exception {
        LinkedList groups = pathListFromRoot();
        StringBuffer path = new StringBuffer();
        int i = 0;
        for (Iterator iter = groups.iterator(); iter.hasNext();) {
            ProductGroup cg = (ProductGroup) iter.next();
            if (i++ > 0)
                path.append(" - ");
            appendShowGroupLink(path, cg);
        }
        return path.toString();
    }
    

    /**
     * Example output for group id 42: <a
     * href="BASEfile=page&amp;pageID=3&amp;groupID=42&amp;action=view" target="MAIN">Name</a>,
     * where BASE and MAIN come from the client info.
     */
    private void appendShowGroupLink(StringBuffer path, ProductGroup currentGroup) {
        // Query separators are written as &amp; because the URL sits inside an HTML attribute.
        path.append("<a href=\"");
        // The "file" parameter is appended directly after the base URL, with no separator added
        // here.
        path.append(info.getBaseURL());
        path.append("file");
        path.append('=');
        path.append("page");
        path.append("&amp;");
        path.append("pageID");
        path.append('=');
        path.append(3);
        path.append("&amp;");
        path.append("groupID");
        path.append('=');
        path.append(currentGroup.getId().toString());
        path.append("&amp;");
        path.append("action");
        path.append('=');
        path.append("view");
        path.append("\" target=\"");
        path.append(info.getTargetInfo().getMainTarget());
        path.append("\">");
        path.append(currentGroup.getName());
        path.append("</a>");
    }


    private LinkedList pathListFromRoot() throws Exception {
        LinkedList groups = new LinkedList();
        ProductGroup tmp = group;
        ProductGroup themeRoot = ClientVisibilities.getThemeRoot(info);
        // Stops at the theme root or at a group with no parent; if the group is the theme root
        // itself, the list is empty and both paths are empty strings.
        while(tmp!=null && !tmp.equals(themeRoot)){
            // Inserting at the front orders the list from the top group down to the current one.
            groups.add(0, tmp);
			tmp = tmp.getParent();
        }
        return groups;
    }

    
    


}
