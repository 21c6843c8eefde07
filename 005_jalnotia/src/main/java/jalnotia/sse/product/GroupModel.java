package jalnotia.sse.product;

/** GroupModel is a value object of PageGroup data. To modify the data use these
instances as parameters to GroupHandler's CRUD methods.
Groups will be changed, i.e. operation of some kind will be made, if the primary key
of group gives the correct location in the PageGroup hierarchy tree.
See group handler for possible operations and constructor for group creation. 
Attributes of a group can be only read from its instances, not updated!
*/
public class GroupModel
{
	/**
	 * The fields are package-private, so classes in this package can change them even though the
	 * public API only reads them.
	 */
	String ID;
	String name;
	String info;
	String pictureURL;
	boolean visible;
	boolean infoVisible;

	/** Only used internally */
	String parent;

	/** The internal constructor */
	protected GroupModel(String ID, String name, String info, String pictureURL, 
		boolean visible, boolean infoVisible, String parent)
	{
		// The parent is stored here. The public constructor leaves it null.
		this.ID = ID;
		this.name = name;
		this.info = info;
		this.pictureURL = pictureURL;
		this.visible = visible;
		this.infoVisible = infoVisible;
		this.parent = parent;
	}
	
	/** Used for creating new (root) groups. */
    public GroupModel(String ID, String name, String info, String pictureURL, 
					boolean visible, boolean infoVisible)
	{
		this.ID = ID;
		this.name = name;
		this.info = info;
		this.pictureURL = pictureURL;
		this.visible = visible;
		this.infoVisible = infoVisible;
		// A null parent marks a group built by callers for creation, as opposed to one read with
		// its parent column.
		this.parent = null;
	}

	/** Internal parent getter */
	protected String getParent()
	{
		return parent;
	}

	public String getID()
	{
		return ID;
	}
	
	public String getName()
	{
		return name;
	}

	public String getInfo()
	{
		return info;
	}
	
	public String getPictureURL()
	{
		return pictureURL;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
	
	public boolean isInfoVisible()
	{
		return infoVisible;
	}

	/**
	 * Only the exact string "1" is true. Null, "0", "true" and " 1" all give false.
	 */
	static public boolean stringToBoolean(String value)
	{
		if(value==null) return false;
		if(value.equals("1")) return true;
		return false;
	}

	/**
	 * This is the inverse of stringToBoolean, so true becomes "1" and comes back as true.
	 */
	static public String booleanToString(boolean value)
	{
		if(value) return "1";
		return "0";
	}
}
