/*
 * Builds HTML select drop-downs of product groups with the Apache ECS html classes, reading the
 * groups through the ProductSession obtained from ManagerFactoryLocator. productRootGroups lists
 * only root groups, and productGroupsDropDown walks the GroupTree of one root or of every root
 * through addTreeToSelect. Both put a first option with value -1 for all groups, and they append a
 * localized hidden label, fetched with getLabel, to invisible groups.
 */
package jalnotia.products.gui;

import java.util.Iterator;
import java.util.List;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

import jalnotia.products.domain.GroupTree;
import jalnotia.products.domain.ProductGroup;
import jalnotia.products.domain.ProductSession;
import jalnotia.sse.Adminhouse;
import jalnotia.sse.DBModel;
import jalnotia.sse.ThemeSettings;
import jalnotia.util.Utils;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductGUITool extends Adminhouse {
	public static final String PRODUCTGROUPDROPDOWN_PARAMETER = "dropdown_parameter";
	public static final String PRODUCTROOTGROUPS_PARAMETER = "root_groups_menu";
	public static final String MAINROOTGROUP="mainRootGroup";
	private static final int DISPLAY_ALL_GROUPS = -1;
	
	/**
	 * An option is selected only when its group id equals selectedGroup; with a null
	 * selectedGroup, no group option is selected.
	 */
	public Select productRootGroups(String text, Long selectedGroup, String database, String lang) throws Exception{
		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
		
		Select dropDown = new Select(PRODUCTROOTGROUPS_PARAMETER).addElement(
				new Option().setValue(DISPLAY_ALL_GROUPS).addElement(text));
		
		List roots = pSession.loadRootGroups();
		Iterator iter = roots.iterator();

		while (iter.hasNext()){
			String hiddenLabel = "";
			ProductGroup root = (ProductGroup) iter.next();

			// Only the root's own visibility is checked here, whereas addTreeToSelect also checks
			// ancestors.
			if (!root.isVisible())
				hiddenLabel = " " + getLabel("hidden_group", lang);

			// add option
			dropDown.addElement(
					new Option().setSelected(selectedGroup != null && root.getId().equals(selectedGroup)).
					setValue("" + root.getId()).addElement(Utils.htmlentities(root.getName()) + hiddenLabel));

		}
		return dropDown;
	}
	
	
	public Select productGroupsDropDown(int indent, String text, Long rootID, Long selectedGroup, String database, boolean showAll, String lang)
	throws Exception
	{	
		Select dropDown = new Select().setName(PRODUCTGROUPDROPDOWN_PARAMETER).addElement(
				new Option().setValue(DISPLAY_ALL_GROUPS).addElement(text).setSelected(true));

		ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();

		// The list falls back to all roots when rootID is null, is the -1 "all" value, or names no
		// loadable group.
		if (rootID == null || rootID.intValue() == DISPLAY_ALL_GROUPS || pSession.loadGroup(rootID) == null)
		{
			showAll = true;
		}

		if (!showAll)
		{
			ProductGroup gr = pSession.loadGroup(rootID);
			GroupTree gtree = pSession.getTree(gr);

			addTreeToSelect(gtree, dropDown, indent, selectedGroup, lang);
		}
		else
		{
			List roots = pSession.loadRootGroups();
			Iterator iter = roots.iterator();

			while (iter.hasNext())
			{
				ProductGroup gr = (ProductGroup) iter.next();
				GroupTree gtree = pSession.getTree(gr);				

				addTreeToSelect(gtree, dropDown, indent, selectedGroup, lang);
			}
		}

		return dropDown;
	}
	
	private void addTreeToSelect(GroupTree gtree, Select dropDown, 
			int indent, Long selectedGroup, String lang) {

		while (gtree.hasNext()) {
			String hiddenLabel = "";
			ProductGroup group = gtree.next();
			
			// check if group is visible
			boolean hidden = false;
			// A group counts as hidden when it or any ancestor reached through getParent() is
			// invisible.
			ProductGroup current = group;
			while (current != null) {
				if (!current.isVisible()) {
					hidden = true;
					break;
				}
				current = current.getParent();
			}
			
			if (hidden)
				hiddenLabel = " " + getLabel("hidden_group", lang);

			// add indentation
			boolean[] pipes = gtree.getCurrentIndent();
			// Indentation is one non-breaking space plus indent spaces per entry of
			// getCurrentIndent(); for example, two entries with indent 3 give seven spaces.
			String ind = "&#160;";			
			for (int i=0; i<pipes.length; i++) {				
				for (int j=0; j<indent; j++) {					
					ind = ind + "&#160;";					
				}
			}
			// A null group from the tree adds no option.
			if (group != null) {
				String groupName = Utils.htmlentities(group.getName());
				// add group into list
				dropDown.addElement(
					new Option().setSelected(selectedGroup != null && group.getId().equals(selectedGroup)).
					setValue("" + group.getId()).addElement(ind + "" + groupName + hiddenLabel));
				}
		}

	}
	
	/**
	 * 
	 * Returns the product group id, which
	 * with root nodes could be connected.
	 * 
	 * @param model
	 * @param theme
	 */
	public static Long getMainRootGroupId(DBModel model, int theme){
		// The id comes from the theme setting MAINROOTGROUP; new Long throws NumberFormatException
		// when that setting is missing or not numeric.
		String idStr = ThemeSettings.get(model, MAINROOTGROUP, theme);
		return new Long(idStr);
	}
}
