/*
 * Renders form controls for a saved-basket page. These are four page-level submit buttons (clear,
 * restore, save, update) labelled from TemplateWAESettings, plus a per-entry delete button and
 * quantity field whose names carry the current entry's id. The entry is supplied through
 * setBasket; the per-entry tags return null until one is set. Unrecognised names also yield null.
 */
package jalnotia.sse.client.valuesource;

import org.apache.ecs.html.Input;

import jalnotia.orders.Basket;
import jalnotia.sse.client.ClientCSSTags;
import jalnotia.sse.client.templatewae.TemplateWAESettings;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;

/**
 * Valuesource for saveable basket related values.
 */
public class SaveableBasketValueSource implements ValueSource, ClientCSSTags {

	//mapping between variable names and internal numbering
	private static final String[] TAGS = new String[] {      
      "item_delete_action",//0
      "cart_clear_action",
      "cart_restore_action",
      "cart_save_action",
      "cart_update_action",
      "item_quantity_field"
	};

	/**
	 * These constants match the positions of their names in TAGS.
	 */
	private static final int TAG_DELETE_ACTION = 0;
	private static final int TAG_CART_CLEAR_ACTION = 1;
	private static final int TAG_CART_RESTORE_ACTION = 2;
	private static final int TAG_CART_SAVE_ACTION = 3;
	private static final int TAG_CART_UPDATE_ACTION = 4;
	private static final int TAG_ITEM_QUANTITY_FIELD = 5;

	/**
	 * The "basket_*" names are alternatives for the cart tags; the two per-entry tags have no
	 * alternatives.
	 */
	private static final String[][] SYNONYMS = new String[][] {
		{"basket_clear_action", TAGS[TAG_CART_CLEAR_ACTION]},
		{"basket_restore_action", TAGS[TAG_CART_RESTORE_ACTION]},
		{"basket_save_action", TAGS[TAG_CART_SAVE_ACTION]},
		{"basket_update_action", TAGS[TAG_CART_UPDATE_ACTION]}
	};

	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS, SYNONYMS);

	protected Basket basket = null;
	private TemplateWAESettings settings;

	public SaveableBasketValueSource(TemplateWAESettings settings) {
		this.settings = settings;
		basket = null;
	}

	public void setBasket( Basket basket ) {
		this.basket = basket;
	}

	public String getValue(String variable) throws Exception {

		switch( indexer.getTagIndex(variable)) {
			// The page-level buttons do not depend on the current entry, so they render even when
			// no basket is set.
			case TAG_CART_CLEAR_ACTION:
				{
					Input clear = new Input("SUBMIT", "clear", settings.getDeleteAllButton());
					clear.setClass("SaveableBasketRemoveAll");
					return clear.toString();

				}
			case TAG_CART_RESTORE_ACTION:
			{
				Input restore = new Input("SUBMIT", "restore", settings.getRestoreButton());
				restore.setClass("SaveableBasketRestore");
				return restore.toString();
			}
			case TAG_CART_SAVE_ACTION:
			{
				Input save = new Input("SUBMIT", "save", settings.getSaveButton());
				save.setClass("SaveableBasketSave");
				return save.toString();
			}
			case TAG_CART_UPDATE_ACTION:
			{
				Input update = new Input("SUBMIT", "update", settings.getUpdateButton());
				update.setClass("SaveableBasketUpdate");
				return update.toString();
			}
			case TAG_DELETE_ACTION:
				if(basket == null) return null;
				// For basket id 17 the button is named "delete.17", so the submitted form
				// identifies which entry to delete.
				Input delete = new Input("SUBMIT", "delete" + "." + basket.getId(), settings.getDeleteItemButton());
				delete.setClass("SaveableBasketDelete");
				return delete.toString();
			case TAG_ITEM_QUANTITY_FIELD:
				if(basket == null) return null;
				// For id 17 the field is named "quantity17", with no dot, unlike the delete
				// button. It starts at the entry's current quantity, and its width comes from the
				// settings.
				Input quantity = new Input("TEXT", "quantity" + basket.getId(), basket.getQuantity());
				quantity.setSize(settings.getQuantityFieldSize());
				return quantity.toString();
		}
		return null;
	}
}
