/*
 * Configures a wishlist element by passing each property through to the settings object inherited
 * from TemplateWAE. Reading or writing here therefore reads or writes the same TemplateWAESettings
 * instance that getSettings returns. initWithDefaultValues fills those settings from a properties
 * file found next to this class, with one setter call per key. The wishlist HTML has no slot of
 * its own and is kept as the settings' item HTML.
 */
package jalnotia.sse.client.templatewae;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.ElementData;

public class WishlistTemplate extends TemplateWAE implements ElementData,ClientCSSTags
{
	private static Logger logger = Logger.getLogger(WishlistTemplate.class);
	
	private static final String DEFAULT_TEMPLATE_PROPERTIES = "default_wishlist.properties";
	
	
	/**
	 * Loads the properties resource by a path relative to this class's package. If the resource is
	 * missing or unreadable, the exception is swallowed and the Properties stay empty. Every
	 * string setter below then receives null, and both integer parses fail.
	 */
	@Override
	public void initWithDefaultValues()
	{
		Properties defaults = new Properties();
		InputStream in = null;
		try
		{
			in = this.getClass().getResourceAsStream(DEFAULT_TEMPLATE_PROPERTIES);
			defaults.load(in);
		}
		catch(Exception e)
		{
			
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		// getProperty is called without a default, so a missing key writes null over whatever
		// value was set before.
		setStartHtml(defaults.getProperty("start.html"));
		// The key basket.html supplies the wishlist HTML.
		setWishlistHtml(defaults.getProperty("basket.html"));
		setEndHtml(defaults.getProperty("end.html"));
		setGroupingHtml(defaults.getProperty("grouping.html"));
		setDeleteAllButton(defaults.getProperty("deleteall.button"));
		setUpdateButton(defaults.getProperty("update.button"));
		setDeleteItemButton(defaults.getProperty("deleteitem.button"));
		setAddAllButton(defaults.getProperty("addall.button"));
		setOrderButton(defaults.getProperty("order.button"));
		setAddItemButton(defaults.getProperty("additem.button"));
		setUpdateItemButton(defaults.getProperty("updateitem.button"));
		// Integer.parseInt throws NumberFormatException both for a missing key and for text such
		// as group.size=two. In either case the error is logged and the group size keeps its
		// earlier value.
		try
		{
			setGroupSize(Integer.parseInt(defaults.getProperty("group.size")));
		}
		catch(NumberFormatException nfe)
		{
			logger.error("InitWithDefaultValues. ProductGroup.size is not integer",nfe);
		}
		// Handled the same way: a missing or non-numeric quantity.field.size leaves the width
		// unchanged.
		try
		{
			setQuantityFieldSize(Integer.parseInt(defaults.getProperty("quantity.field.size")));
		}
		catch(NumberFormatException nfe)
		{
			logger.error("InitWithDefaultValues. Quantity.field.size is not an integer",nfe);
		}
	}
	
	
	/**
	 * Set html for the wishlist.
	 * @param wishlistHtml
	 */
	public void setWishlistHtml(
			String wishlistHtml)
	{
		// This writes the item HTML slot, so a call to setItemHtml on the settings and this setter
		// overwrite each other.
		this.settings.setItemHtml(wishlistHtml);
	}
	
	/**
	 * Return html for the wishlist.
	 */
	public String getWishlistHtml()
	{
		return this.settings.getItemHtml();
	}
	
	public String getDeleteAllButton()
	{
		return settings.getDeleteAllButton();
	}

	public void setDeleteAllButton(
			String deleteAllButton) 
	{
		settings.setDeleteAllButton(deleteAllButton);
	}
	
	public String getAddAllButton()
	{
		return settings.getAddAllButton();
	}

	public void setAddAllButton(
			String addAllButton) 
	{
		settings.setAddAllButton(addAllButton);
	}

	public String getOrderButton()
	{
		return settings.getOrderButton();
	}

	public void setOrderButton(
			String orderButton) 
	{
		settings.setOrderButton(orderButton);
	}

	public String getAddItemButton()
	{
		return settings.getAddItemButton();
	}

	public void setAddItemButton(
			String addItemButton) 
	{
		settings.setAddItemButton(addItemButton);
	}

	public String getUpdateItemButton()
	{
		return settings.getUpdateItemButton();
	}

	public void setUpdateItemButton(
			String updateItemButton) 
	{
		settings.setUpdateItemButton(updateItemButton);
	}
	
	public String getDeleteItemButton()
	{
		return settings.getDeleteItemButton();
	}

	public void setDeleteItemButton(
			String deleteItemButton) 
	{
		settings.setDeleteItemButton(deleteItemButton);
	}
	public String getUpdateButton()
	{
		return settings.getUpdateButton();
	}

	public void setUpdateButton(
			String updateButton) 
	{
		settings.setUpdateButton(updateButton);
	}
	
	public String getStartHtml()
	{
		return settings.getStartHtml();
	}

	public void setStartHtml(
			String startHtml) 
	{
		settings.setStartHtml(startHtml);
	}

	public String getEndHtml()
	{
		return settings.getEndHtml();
	}

	public void setEndHtml(
			String endHtml) 
	{
		settings.setEndHtml(endHtml);
	}

	public String getGroupingHtml()
	{
		return settings.getGroupingHtml();
	}

	public void setGroupingHtml(
			String groupingHtml) 
	{
		settings.setGroupingHtml(groupingHtml);
	}

	public int getGroupSize()
	{
		return settings.getGroupSize();
	}

	public void setGroupSize(
			int groupSize) 
	{
		settings.setGroupSize(groupSize);
	}

	public int getQuantityFieldSize()
	{
		return settings.getQuantityFieldSize();
	}

	public void setQuantityFieldSize(
			int quantityFieldSize)
	{
		settings.setQuantityFieldSize(quantityFieldSize);
	}

	/**
	 * Returns the same settings object that every accessor here uses, so changes made through it
	 * show up in those getters.
	 */
	public TemplateWAESettings getSettings()
	{
		return settings;
	}
}
