/*
 * Fixed class-name strings for the client's HTML forms, buttons and fields, grouped by screen:
 * login and recovery, saved baskets, shopping cart, wishlist, ordering, quick order, search,
 * product entry and registration. As interface fields, each one is implicitly public, static and
 * final. A class that implements the interface can use the names unqualified. Changing a value
 * changes the markup that stylesheets must match.
 */
package jalnotia.sse.client;

/**
 * This interface includes CSS class names that are used in client HTML rendering and need to be customizable.
**/

public interface ClientCSSTags {
    /**
     * Stylesheets match the string value, not the constant name, so renaming a constant leaves
     * styling intact while editing its value breaks any selector written against the old value.
     */
    static final String LOGIN_FORM_CLASS                = "LoginForm";
    static final String LOGIN_FORM_USER_CLASS           = "LoginFormUser";

    static final String RECOVERY_FORM_CLASS             = "RecoveryForm";
    static final String RECOVERY_FORM_USER_CLASS        = "RecoveryFormUser";

    static final String LOGIN_FORM_PASSWD_CLASS         = "LoginFormPasswd";

    /**
     * The value does not follow the constant's name, so a stylesheet has to target
     * RememberCustomerCheckbox rather than anything starting with LoginForm.
     */
    static final String LOGIN_FORM_REMEMBER_CHECKBOX_CLASS = "RememberCustomerCheckbox";

    static final String LOGIN_LOGIN_BUTTON_CLASS        = "LoginLoginButton";
    static final String LOGIN_SENDPASSWORD_BUTTON_CLASS = "LoginSendPasswordButton";
    static final String LOGIN_LOGOUT_BUTTON_CLASS       = "LoginLogoutButton";

    static final String LOGOUT_FORM_CLASS               = "LogoutForm";


    static final String SAVEABLE_BASKET_UPDATE_BUTTON_CLASS     = "SaveableBasketUpdate";
    static final String SAVEABLE_BASKET_REMOVE_ALL_BUTTON_CLASS = "SaveableBasketRemoveAll";
    static final String SAVEABLE_BASKET_DELETE_BUTTON_CLASS     = "SaveableBasketDelete";
    static final String SAVEABLE_BASKET_RESTORE_BUTTON_CLASS    = "SaveableBasketRestore";
    static final String SAVEABLE_BASKET_SAVE_BUTTON_CLASS       = "SaveableBasketSave";


    static final String SHOPPING_CART_UPDATE_BUTTON_CLASS       = "ShoppingCartUpdate";
    static final String SHOPPING_CART_REMOVE_ALL_BUTTON_CLASS   = "ShoppingCartRemoveAll";
    /**
     * Unlike the other cart constants, the value ends in RemoveButton rather than echoing the
     * name's RemoveSingle wording.
     */
    static final String SHOPPING_CART_REMOVE_SINGLE_BUTTON_CLASS= "ShoppingCartRemoveButton";
    static final String SHOPPING_CART_QUANTITY_FIELD_CLASS      = "ShoppingCartQuantityField";
    static final String SHOPPING_CART_ADD_TO_WISHLIST_CLASS     = "ShoppingCartItemAddToWishlist";
    static final String SHOPPING_CART_ADD_ALL_TO_WISHLIST_CLASS = "ShoppingCartAddAllToWishlist";

    static final String WISHLIST_ITEM_DELETE_BUTTON_CLASS       = "WishlistItemDelete";
    static final String WISHLIST_ITEM_UPDATE_BUTTON_CLASS       = "WishlistItemUpdate";
    static final String WISHLIST_ITEM_ADD_BASKET_BUTTON_CLASS   = "WishlistItemAddBasket";
    static final String WISHLIST_CLEAR_BUTTON_CLASS             = "WishlistClear";
    /**
     * The value leaves out the word All and differs from the per-item WishlistItemAddBasket only
     * by the missing Item part, so the two must stay distinct when either is edited.
     */
    static final String WISHLIST_ADD_ALL_TO_BASKET_BUTTON_CLASS = "WishlistAddBasket";
    static final String WISHLIST_ORDER_BUTTON_CLASS             = "WishlistOrder";


    static final String ORDERFORM_SENDORDER_BUTTON_CLASS        = "OrderFormSendButton";
    static final String ORDERFORM_CONFIRMORDER_BUTTON_CLASS     = "OrderFormConfirmButton";


    static final String ORDERHISTORY_RESTORE_BASKET_BUTTON_CLASS = "OrderHistoryRestoreToBasket";

    static final String QUICKORDER_ACCEPT_BUTTON_CLASS                  = "QuickOrderAcceptButton";
    static final String QUICKORDERCONFIRM_ACCEPT_BUTTON_CLASS           = "QuickOrderConfirmAcceptButton";



    static final String PRODUCT_SEARCH_PARAMETER_CLASS                  = "ProductSearchParameter";
    static final String PRODUCT_SEARCH_BUTTON_CLASS                  = "ProductSearchButton";

    static final String PRODUCT_AMOUNT_FIELD_CLASS                      = "ProductAmountField";
    static final String PRODUCT_OPTIONS_FIELD_CLASS                     = "ProductOptionsField";
    static final String PRODUCT_ADD_BUTTON_CLASS                        = "ProductAddButton";

    static final String DROPDOWN_SUBMIT_BUTTON_CLASS                    = "DropDownSubmitButton";

    /**
     * The value names the product group tree rather than echoing the constant name, so selectors
     * for the tree list use ProductGroupTree.
     */
    static final String TREELIST_STANDARDS_COMPLIANT_LIST_CLASS         = "ProductGroupTree";

    static final String PRODUCT_ADD_TO_WISHLIST_BUTTON_CLASS            = "ProductAddToWishlistButton";

    static final String REGISTER_FORM_SEND_BUTTON_CLASS                 = "RegisterFormSendButton";
    static final String REGISTER_FORM_CONFIRM_BUTTON_CLASS              = "RegisterFormConfirmButton";

}
