/*
 * Holds an uploaded contract pricing file and turns it into saved contracts. The GUI sets the file
 * through setFile, and ContractPricingGUI.saveObject then calls parse. parse checks the file,
 * reads it as CSV through ContractPricingCSVConverter, and either saves all contracts or reports
 * the problems. Messages go back to the owning ContractPricingGUI, as errors or notices, for the
 * request given at construction.
 */
package jalnotia.sse.web.admin.product;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.products.contractpricing.ContractPricingCSVConverter;
import jalnotia.util.LabelResource;
import jalnotia.util.csv.CSVReader;
import jalnotia.workspace.Persister;

public class ContractPricingGUIModel {
	private static Logger logger = Logger.getLogger(ContractPricingGUIModel.class);
	
    HttpServletRequest req;
	private ContractPricingGUI pricingGUI;
	private File file;
	private Persister persister;
    private LabelResource labels;

	public ContractPricingGUIModel(ContractPricingGUI pricingGUI, HttpServletRequest req, Persister p, LabelResource labels) {
        this.req = req;
		this.pricingGUI = pricingGUI;
		this.file = null;
		this.persister = p;
		this.labels = labels;
	}

	public File getFile() { return null; }
	public void setFile(File f) { this.file = f; }
	

	/** Parse the uploaded file */
	public void parse() throws Exception {
		// If any check fails, a single error is shown and nothing is read.
		if(file == null || !file.exists() || !file.isFile() || !file.canRead()) {
            String label = labels.getFormattedLabel("problem_reading_the_uploaded_file", "");
			pricingGUI.addError(label, req);
		} else {
			try {
				processFile();
			} catch(Exception e) {
                logger.error("unknown problem with uploading of contract pricing list", e);
                pricingGUI.addError(labels.getLabel("problem_parsing_the_uploaded_file", e.toString()), req);
			}
		}
	}


	private void processFile() throws Exception {
		List problems = new LinkedList();
		List contracts = appendContractsFromCSV(problems);
		// Any problem blocks saving entirely. Only the header and the first 10 messages are shown,
		// so 25 problems produce 11 errors.
		if(problems.size() > 0) {
            pricingGUI.addError(labels.getLabel("errors_found_in_upload"), req);
			Iterator iter = problems.iterator();
			for(int i=0; iter.hasNext() && i<10; i++) {
				String message = (String) iter.next();
				pricingGUI.addError(message, req);
			}
		}else {
			// Reached only when conversion found no problems; the notice reports how many
			// contracts were saved.
			persister.getContractPricingSession().saveAllContracts(contracts);
            pricingGUI.addNotice(labels.getFormattedLabel("upload_successful", String.valueOf(contracts.size())), req);			
		}
	}

	private List appendContractsFromCSV(List problems) throws Exception {
		// FileReader decodes with the platform default charset. The finally block closes it even
		// when conversion throws.
		Reader r = new FileReader(file);
		CSVReader csv = new CSVReader(r);
        try {		
            ContractPricingCSVConverter conv = new ContractPricingCSVConverter(labels);
            return conv.fromCSV(csv, problems);
        }
        finally {
            r.close();
        }
	}


	/**
	 * Lets ContractPricingGUI reach the contract session for deleting all contracts.
	 */
	protected Persister getPersister() { return persister; }
}
