/*
 * Holds fixed identifiers for one packaged build and derives a few values from them. These
 * identifiers are the edition, version, build number, display name, and the admin URL roots, which
 * embed the edition and build number. Everything is static and never reassigned except the shared
 * date parser, which getCompileTime locks because SimpleDateFormat keeps mutable parsing state.
 */
package jalnotia.workspace.admintools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jalnotia.util.Utils;

/**
 * Product-specific constants.
 */

public class BuildConstants {

  private static final String ZIP_ROOT_DIR = "Workspace_Small_Business-v1.12_shared-20090212165945";

  private static final String PRODUCT_EDITION = "smallbusiness";
  private static final String PRODUCT_VERSION = "1.12";
  private static final String PRODUCT_VERSION_FLOAT = "1.12f";
  private static final String PRODUCT_BUILD_NUMBER = "20090212165945";
  private static final String PRODUCT_FULL_NAME = "Acme Software Workspace Small Business Edition 1.12 (shared)";
  private static final String ORDER_FORM_RESTRICTION_TEXT = "&nbsp;";

  /**
   * Public as well as returned by isSharedProduct, so callers can test it either way.
   */
  public static final boolean SHARED_PRODUCT = true;

  /**
   * The build number is a timestamp in this layout, which lets getCompileTime turn it back into a
   * Date.
   */
  private static final String BUILD_NUMBER_PATTERN = "yyyyMMddHHmmss";
  private static final SimpleDateFormat BUILD_NUMBER_FORMAT =
      new SimpleDateFormat(BUILD_NUMBER_PATTERN);

  public static String getProductBuildNumber() {
    return PRODUCT_BUILD_NUMBER;
  }

  public static String getProductEdition() {
    return PRODUCT_EDITION;
  }

  public static String getProductVersion() {
    return PRODUCT_VERSION;
  }

  public static String getProductVersionFloat() {
    return PRODUCT_VERSION_FLOAT;
  }

  public static String getZipRootDir() {
    return ZIP_ROOT_DIR;
  }

  /**
   * Uses substring checks on the edition; the current edition contains the first token, so this
   * returns true.
   */
  public static boolean isRestrictedProduct() {
    return (PRODUCT_EDITION.indexOf("smallbusiness") != -1
        || PRODUCT_EDITION.indexOf("trialsbe") != -1 || PRODUCT_EDITION.equals("wosbee"));
  }

  /**
   * Returns true if this product is shared.
   */
  public static boolean isSharedProduct() {
    return SHARED_PRODUCT;
  }
  
  public static String getHTMLRoot(){
    return "/workspace.admin_smallbusiness_20090212165945/sse.html/";
  }
  public static String getAppletCodebase() {
    return "/workspace.admin_smallbusiness_20090212165945/sse.html/applets/";
  }

  /* Returns the URL to admin root directory. */
  public static String getAdminRoot() {
    return "/workspace.admin_smallbusiness_20090212165945/";
  }

  public static String getProductName() {
    return PRODUCT_FULL_NAME;
  }

  /**
   * Builds a boxed banner of newline-separated rows for embedding in generated HTML source.
   */
  public static String getHtmlSourceComment() {
    StringBuilder htmlComment = new StringBuilder();
    htmlComment.append("\n");
    htmlComment.append("-- *************************************************************** --\n");
    htmlComment.append("-- ");
    // The product name is fitted to width 63 with a space fill so its row matches the fixed-width
    // border rows around it.
    htmlComment.append(Utils.toFixedLengthString(BuildConstants.getProductName(), 63, ' ', true));
    htmlComment.append(" --\n");
    htmlComment.append("-- Copyright 2009 Acme Software, Finland.                          --\n");
    htmlComment.append("-- All Rights Reserved World Wide.                                 --\n");
    htmlComment.append("-- http://www.acmesw.example/  ||  info@acmesw.example             --\n");
    htmlComment.append("-- *************************************************************** --\n");
    return htmlComment.toString();
  }


  public static String getOrderFormRestrictionText() {
    return ORDER_FORM_RESTRICTION_TEXT;
  }


  /**
   * On a parse failure this returns the current time instead of throwing. It prints nothing for
   * the development edition, where a non-timestamp build number is tolerated.
   */
  public static Date getCompileTime()
  {
    try
    {
      synchronized (BUILD_NUMBER_FORMAT)
      {
        return BUILD_NUMBER_FORMAT.parse(getProductBuildNumber());
      }
    }
    catch (ParseException pe)
    {
      if (!PRODUCT_EDITION.equals("development"))
        System.out.println("Illegal buildnumber:" + getProductBuildNumber());
      return new Date();
    }
  }


}
