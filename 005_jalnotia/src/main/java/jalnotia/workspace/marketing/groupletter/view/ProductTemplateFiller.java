/*
 * Fills the product blocks of a template, writing one block occurrence per product. The
 * constructor takes the persister and currency format from the manager factory once. fillTemplate
 * reuses them to build a new ProductValueSource for each product, copies its values into the block
 * named after the block's position and writes that block.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.products.domain.Product;
import jalnotia.products.domain.ProductValueSource;
import jalnotia.tools.template.Template;
import jalnotia.workspace.Persister;
import jalnotia.workspace.marketing.groupletter.domain.ProductBlock;
import jalnotia.workspace.system.domain.CurrencyFormat;
import jalnotia.workspace.view.util.TemplateFiller;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class ProductTemplateFiller extends TemplateFiller {
	private static final Logger logger = Logger.getLogger(ProductTemplateFiller.class);
	private List<ProductBlock> productBlocks;
	private Persister persister;
	private CurrencyFormat cFormat;
	
	public ProductTemplateFiller(List<ProductBlock> productBlocks) {
		this.setProductBlocks(productBlocks);
		persister = ManagerFactoryLocator.getManagerFactory().getPersister();
		cFormat = ManagerFactoryLocator.getManagerFactory().getSystemManager().getCurrencyFormat();
	}
	
	private void setProductBlocks(List<ProductBlock> blocks) {
		this.productBlocks = blocks;
	}
	
	private List<ProductBlock> getProductBlocks() {
		return productBlocks;
	}

	public String getValue(String variable) throws Exception {
		return null;
	}

	@Override
	public void fillTemplate(Template template) {
		List<ProductBlock> pBlocks = getProductBlocks();
		
		// Exactly six blocks are read and mapped to the template blocks product1 to product6, so
		// the list must hold at least six entries; for example, index 2 fills product3.
		for(int i = 0; i < 6; i++) {
			Set<Product> products = pBlocks.get(i).getProducts();
			for (Product product : products) {
				Template productBlock = template.getBlock("product" + (i + 1));
				ProductValueSource pvs = new ProductValueSource(cFormat, null, persister);
				pvs.setProduct(product);
				try {
					// A failure is logged with the 1-based block number, and the block is still
					// written with whatever values were set.
					productBlock.setVariablesFromSource(pvs);
				} catch (Exception e) {
					logger.error("Could not fill product block " + (i + 1), e);
				}
				productBlock.write();
			}
		}
	}

}
