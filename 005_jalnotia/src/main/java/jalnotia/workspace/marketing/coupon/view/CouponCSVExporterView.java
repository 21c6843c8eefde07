/*
 * Streams the coupons that match the session's coupon filter as a semicolon-separated download
 * named coupons.csv. display writes the BASE_COLUMNS header, fetches the coupons through the
 * request's manager factory using the filter kept by ConfigureCouponFilterAction, and builds one
 * row per coupon in the same column order. Nullable dates, given-to, price-range bounds and the
 * activation sum become empty strings. The writer is flushed after the last row and closed in a
 * finally block. renderResponse returns null; all output is written directly in display.
 */
package jalnotia.workspace.marketing.coupon.view;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.mvc.domain.View;
import jalnotia.util.Range;
import jalnotia.util.csv.CSVWriter;
import jalnotia.workspace.marketing.coupon.controller.ConfigureCouponFilterAction;
import jalnotia.workspace.marketing.coupon.data.CouponFilter;
import jalnotia.workspace.marketing.coupon.domain.Coupon;
import jalnotia.workspace.marketing.coupon.domain.CouponManager;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CouponCSVExporterView extends View {

    private static final String COLUMN_ID = "COUPON_ID";
    private static final String COLUMN_COUPON_GROUP_TITLE = "COUPON_GROUP_TITLE";
    private static final String COLUMN_NAME = "COUPON_NAME";
    private static final String COLUMN_CODE = "COUPON_CODE";
    private static final String COLUMN_TYPE = "COUPON_TYPE";
    private static final String COLUMN_GENERATED_DATE = "COUPON_GENERATED_DATE";
    private static final String COLUMN_VALID_UNTIL_DATE = "COUPON_VALID_UNTIL_DATE";
    private static final String COLUMN_USED_DATE = "COUPON_USED_DATE";
    private static final String COLUMN_IS_GIVEN = "COUPON_IS_GIVEN";
    private static final String COLUMN_GIVEN_TO = "COUPON_GIVEN_TO";
    private static final String COLUMN_PRICE_RULE = "COUPON_PRICE_RULE";
    private static final String COLUMN_PRODUCT_NUMBER = "COUPON_PRODUCT_NUMBER";
    private static final String COLUMN_PRICE_RANGE_MIN = "COUPON_PRICE_RANGE_MIN";
    private static final String COLUMN_PRICE_RANGE_MAX = "COUPON_PRICE_RANGE_MAX";
    private static final String COLUMN_SUM_AFTER_ACTIVATE = "COUPON_SUM_AFTER_ACTIVATE";
    private static final String COLUMN_PRODUCT_LIST = "COUPON_PRODUCT_LIST";
    
    /**
     * Must equal the length of BASE_COLUMNS. Each row fills exactly this many cells in header
     * order, so adding a column means adding a constant, a header entry and a row cell, and
     * raising this count. Writing one cell more than this throws ArrayIndexOutOfBoundsException.
     */
    private static final int COLUMN_COUNT = 16;
    
    private static final String[] BASE_COLUMNS = {
        COLUMN_ID, COLUMN_COUPON_GROUP_TITLE, COLUMN_NAME, COLUMN_CODE, COLUMN_TYPE, 
        COLUMN_GENERATED_DATE, COLUMN_VALID_UNTIL_DATE, COLUMN_USED_DATE, COLUMN_IS_GIVEN,
        COLUMN_GIVEN_TO, COLUMN_PRICE_RULE, COLUMN_PRODUCT_NUMBER, COLUMN_PRICE_RANGE_MIN, 
        COLUMN_PRICE_RANGE_MAX, COLUMN_SUM_AFTER_ACTIVATE, COLUMN_PRODUCT_LIST};
    
    @Override
    public void display(HttpServletRequest request, HttpServletResponse response) throws IOException {

        response.setContentType(this.getContentType());
        response.setHeader("Content-Disposition", "attachment; filename=coupons.csv");
        response.setHeader("Pragma", "");
        // Uses ';' as the separator, '"' as the quote and "\n" as the line end, writing through
        // the response's character writer.
        CSVWriter csvOut = new CSVWriter(response.getWriter(), ';', '\"', "\n");
        try {
            csvOut.write(BASE_COLUMNS);
            CouponManager manager = ManagerFactoryLocator.getManagerFactory(request).getCouponManager();
            CouponFilter filter = ConfigureCouponFilterAction.getFilter(request);
            // Produces one row per coupon returned for the filter. If none match, the file holds
            // only the header.
            for(Coupon coupon : manager.getCoupons(filter)) {
                
                String[] row = new String[COLUMN_COUNT];
                int column = 0;
                // column advances once per cell, and each if/else below writes exactly one cell,
                // so later cells stay under their headers.
                row[column++] = coupon.getId().toString();
                row[column++] = coupon.getGroup().getTitle();
                row[column++] = coupon.getName();
                row[column++] = coupon.getCode();
                // The type is the numeric id (0 for OneTimeCoupon, 1 for ReusableCoupon), not a
                // label. Dates here use Date.toString, not the editor's dd.MM.yyyy pattern.
                row[column++] = coupon.getTypeId().toString();
                row[column++] = coupon.getGenerated().toString();
                if(coupon.getValidUntil() != null) {
                    row[column++] = coupon.getValidUntil().toString();
                } else {
                    row[column++] = "";
                }
                if(coupon.getUsed() != null) {
                    row[column++] = coupon.getUsed().toString();
                } else {
                    row[column++] = "";
                }
                row[column++] = Boolean.toString(coupon.isGiven());
                if(coupon.getGivenTo() != null) {
                    row[column++] = coupon.getGivenTo();
                } else {
                    row[column++] = "";
                }
                row[column++] = coupon.getPriceRule().getRule();
                // The item code fills the COUPON_PRODUCT_NUMBER column and, unlike its neighbours,
                // is not null-guarded.
                row[column++] = coupon.getItemCode();
                // Min and max are checked separately, so a range with only one bound fills just
                // that cell.
                Range priceRange = coupon.getPriceRange();
                if(priceRange != null && priceRange.getMin() != null) {
                    row[column++] = priceRange.getMin().toString();
                } else {
                    row[column++] = "";
                }
                if(priceRange != null && priceRange.getMax() != null) {
                    row[column++] = priceRange.getMax().toString();
                } else {
                    row[column++] = "";
                }
                if(coupon.getSumAfterActivate() != null) {
                    row[column++] = coupon.getSumAfterActivate().toString();
                } else {
                    row[column++] = "";
                }
                // Keeps the trailing comma, e.g. "A,B,". The commas do not clash with the
                // semicolon field separator.
                row[column++] = coupon.getProductCodesString();
                
                csvOut.write(row);
            }
            csvOut.flush();
        } finally {
            csvOut.close();
        } 
    }

    @Override
    public String getContentType() {
        // Reports the Excel MIME type although the body is CSV; display applies it to the response
        // before writing.
        return "application/vnd.ms-excel";
    }
    
    @Override
    public String renderResponse(HttpServletRequest request) {
        return null;
    }
}
