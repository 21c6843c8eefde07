/*
 * Converts pricing contracts to and from a five-column CSV layout. toCSV writes a fixed header row
 * and then one row per contract. fromCSV reads the rows back and runs a chain of checks on each
 * one; any failed check drops that row and adds a localized message to the caller's
 * problemMessages list instead of throwing. The caller gets back the contracts that passed every
 * check, and the message list explains each row that was dropped.
 */
package jalnotia.products.contractpricing;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jalnotia.products.domain.PriceRule;
import jalnotia.util.LabelResource;
import jalnotia.util.TextUtils;
import jalnotia.util.csv.CSVFormatException;
import jalnotia.util.csv.CSVReader;
import jalnotia.util.csv.CSVWriter;

public class ContractPricingCSVConverter {

    /**
     * The column order here is also the index layout both directions rely on: 0 item code, 1
     * customer group, 2 pricing contract group, 3 customer, 4 price rule.
     */
    private static final String[] HEADER_ROW = {"ITEMCODE", "CUSTOMERGROUPID", "PRICERULEGROUP", "CUSTOMERID", "PRICERULE"};
    private LabelResource labels;

    public ContractPricingCSVConverter(LabelResource labels) {
        this.labels = labels;
    }

    /**
     * Writes the header even when the iterator is empty. Absent scope keys are written as empty
     * strings, which fromCSV treats as absent again through hasValue.
     */
    public void toCSV(Iterator iter, CSVWriter csvOut) throws IOException {
        csvOut.write(HEADER_ROW);
        while (iter.hasNext()) {
            String[] row = new String[5];
            PricingContract pc = (PricingContract) iter.next();
            row[0] = pc.getItemCode();
            row[1] = TextUtils.getNullAsEmpty(pc.getCustomerGroupId());
            row[2] = TextUtils.getNullAsEmpty(pc.getPricingContractGroup());
            row[3] = TextUtils.getNullAsEmpty(pc.getCustomerId());
            row[4] = pc.getPriceRule().getRule();
            csvOut.write(row);
        }
    }

    /**
     * Each check runs only while skipRecord is still false, so a rejected row produces exactly one
     * message. A header row is skipped without a message.
     */
    public List fromCSV(CSVReader csv, List problemMessages) throws IOException {
        List contracts = new LinkedList();
        try {
            while (csv.hasNext()) {
                String[] row = csv.nextRecord();

                // The header is recognized only as the first record. The same header appearing
                // later passes the length and item code checks but fails the scope check, because
                // columns 1 and 2 both hold text.
                boolean skipRecord = isHeaderRow(csv, row);

                if (!skipRecord) {
                    skipRecord = checkRecordLength(csv, problemMessages, row);
                }
                if (!skipRecord) {
                    skipRecord = checkItemCode(csv, problemMessages, row);
                }
                if (!skipRecord) {
                    /*
                     * A contract may name only one of customer group,
                     * pricing contract group or customer.
                     */
                    if (TextUtils.hasValue(row[1])) {
                        // Example: the row A,CG,P7,,r has both a customer group and a pricing
                        // contract group, so it is rejected with the record number.
                        if (TextUtils.hasValue(row[2])) {
                            problemMessages.add(labels.getFormattedLabel("contract_can_contain_only_pricingcontractgroup_or_customergroup_or_customer", String.valueOf(csv.recordNumber())));
                            skipRecord = true;
                        } else if (TextUtils.hasValue(row[3])) {
                            problemMessages.add(labels.getFormattedLabel("contract_can_contain_only_pricingcontractgroup_or_customergroup_or_customer", String.valueOf(csv.recordNumber())));
                            skipRecord = true;
                        }
                    } else {
                        // With no customer group, the only remaining conflict is a pricing
                        // contract group together with a customer.
                        if (TextUtils.hasValue(row[2]) && TextUtils.hasValue(row[3])) {
                            problemMessages.add(labels.getFormattedLabel("contract_can_contain_only_pricingcontractgroup_or_customergroup_or_customer", String.valueOf(csv.recordNumber())));
                            skipRecord = true;
                        }
                    }
                }
                /*
                 * PriceRule cannot be empty
                 */
                PriceRule rule = null;
                // An empty rule is caught before parsing so that it gets its own message rather
                // than a parse error.
                if (!skipRecord && row[4].length() == 0) {
                    problemMessages.add(labels.getFormattedLabel("empty_pricerule_not_accepted", String.valueOf(csv.recordNumber())));
                    skipRecord = true;
                }
                if (!skipRecord) {

                    try {
                        rule = new PriceRule(row[4]);
                    } catch (ParseException e) {
                        // The message carries the rejected rule text as well as the record number.
                        problemMessages.add(labels.getFormattedLabel("contract_pricing_incorrect_pricerule", row[4], String.valueOf(csv.recordNumber())));
                        skipRecord = true;
                    }

                }

                if (!skipRecord) {
                    // The constructor stores the empty scope columns as null.
                    PricingContract pc = new PricingContract(row[0], row[1], row[2], row[3], rule);
                    contracts.add(pc);
                }

            }
        } catch (CSVFormatException fe) {
            // A format error ends reading for the whole file. Contracts accepted before that error
            // are still returned.
            problemMessages.add(labels.getFormattedLabel("incorrect_csv_format", fe.getMessage(), String.valueOf(fe.getRecord())));

        }
        return contracts;
    }

    /**
     * Returns true when the row must be skipped, matching the skipRecord convention.
     */
    private boolean checkItemCode(CSVReader csv, List problemMessages, String[] row) {
        if (row[0] == null || row[0].length() == 0) {
            problemMessages.add(labels.getFormattedLabel("empty_itemcodes_not_accepted", String.valueOf(csv.recordNumber())));
            return true;
        }
        return false;
    }

    /**
     * Runs before any column is indexed, so the later checks can read row[0] through row[4]
     * without going out of bounds.
     */
    private boolean checkRecordLength(CSVReader csv, List problemMessages, String[] row) {
        if (row.length != 5) {
            String label = labels.getFormattedLabel("incorrect_length", String.valueOf(row.length), String.valueOf(csv.recordNumber()));
            problemMessages.add(label);
            return true;
        }
        return false;
    }

    /**
     * The comparison is exact and case-sensitive against HEADER_ROW.
     */
    private boolean isHeaderRow(CSVReader csv, String[] row) {
        if (csv.recordNumber() != 1) {
            return false;
        }
        if (row.length != HEADER_ROW.length) {
            return false;
        }
        for (int i = 0; i < HEADER_ROW.length; i++) {
            if (!HEADER_ROW[i].equals(row[i])) {
                return false;
            }
        }
        return true;
    }

}
