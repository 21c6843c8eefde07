package jalnotia.workspace.view.util;

import org.apache.log4j.Logger;

import jalnotia.data.Page;
import jalnotia.tools.template.Template;

/**
 * <p>
 * This class produces the code for the "pagination" template.
 * </p>
 * <p>
 * It's meant to drop into a table containing a vertical list of some
 * different objects.
 * </p>
 * <p>
 * Example of some possible paginations with pages 1,2,3.:
 * </p>
 * <ul>
 * <li>&lt;&gt; 1 2 3 &lt;&gt;</li>
 * <li>&lt;&lt; &lt; 1 2 3 &gt; &gt;&gt;</li>
 * <li>&lt; 1 &gt;</li>
 * </ul>
 * <p>
 * ...and so on.
 * </p>
 * <p>
 * Up to pagesNearSelected sequential pages are shown on each side of the
 * current page, and the "stretched" pages (pages far away over sequential
 * pages) are spread at an even interval throughout the whole listing of
 * pages. Note that there can be less stretched pages than the user has asked,
 * because the sequential pages cover some rows in the pagination.
 * </p>
 */
public class Pagination {

	private static final int DEFAULT_PAGES_NEAR_SELECTED = 10;

	private static final int DEFAULT_STRETCHED_PAGES = 0;

	private static final Logger logger = Logger.getLogger(Pagination.class);

	private int pagesNearSelected;

	private int stretchedPages;

	/**
	 * Uses the default constructor values for parameters.
	 */
	public Pagination ()
	{
		this(DEFAULT_STRETCHED_PAGES, DEFAULT_PAGES_NEAR_SELECTED);
	}

	/**
	 * Uses the default pagesNearSelected.
	 * 
	 * @param strechedPages
	 *          is the amount of "far pages" to be shown in the pagination.
	 */
	public Pagination (int strechedPages)
	{
		this(strechedPages, DEFAULT_PAGES_NEAR_SELECTED);
	}

	/**
	 * The most iportant constructor.
	 * <p>
	 * If the given arguments are less than zero, the stretchedPages and
	 * pagesNearSelected will have value zero.
	 * </p>
	 * 
	 * @param stretchedPages
	 *          the number of the stretched pages far away from the sequential
	 *          pages.
	 * @param pagesNearSelected
	 *          the number of the sequential pages. In this pack of sequential
	 *          pages, the current page is "highlighted".
	 */
	public Pagination (int stretchedPages, int pagesNearSelected)
	{
		// Negative counts are clamped to 0, with a warning.
		if (pagesNearSelected < 0) {
			logger.warn("There cannot be negative amount of pages displayed near current page");
			pagesNearSelected = 0;
		}
		this.pagesNearSelected = pagesNearSelected;

		if (stretchedPages < 0) {
			logger.warn("There cannot be negative amount of stretched pages displayed");
			stretchedPages = 0;
		}
		this.stretchedPages = stretchedPages;
	}
	
	/**
	 * This method returns a pagination.
	 * 
	 * @param currentPage
	 *          the current Page (with the current set values).
	 * @param labels
	 *          the labels the pagination template is filled with.
	 * @return the ready made pagination, built from the Pagination.html
	 *         template.
	 */
	public String getPaginationLinks (Page currentPage, LabelValueSource labels)
	{
		// Ceiling of pages/(stretchedPages+1), never below 1. Example: 25 pages with 2 stretched
		// pages gives 25/3=8 with remainder 1, so 9. With 0 pages it gives 1.
		int stretchingInterval = (currentPage.getNumberOfPages() / (stretchedPages+1));
		if (stretchingInterval == 0
				|| (currentPage.getNumberOfPages() % (stretchedPages+1)) != 0) {
			stretchingInterval++;
		}
		// The sequential window is page ± pagesNearSelected, clipped to 0 and lastPage. Example:
		// page 3 with 10 near gives 0 to min(13, lastPage).
		int minSequential = currentPage.getPage()-pagesNearSelected > 0 ? currentPage.getPage()-pagesNearSelected : 0;
		int maxSequential = currentPage.getPage()+pagesNearSelected < currentPage.getLastPage() ? currentPage.getPage()+pagesNearSelected : currentPage.getLastPage();
			//the stretched pages are aligned so that the current page is one of them
		int firstStretchedPage = currentPage.getFirstPage()+(currentPage.getPage() % stretchingInterval);
		// The lowest page written; fillPageBlock writes no separator before it.
		int min = minSequential < firstStretchedPage ? minSequential : firstStretchedPage;

		Template t = Template.load (this.getClass().getResource("Pagination.html"), "ISO-8859-1");

		labels.fillTemplate(t);

		// The first and previous links are written only away from the first page.
		if (currentPage.getPage() == currentPage.getFirstPage()) {
			Template b = t.getBlock("inBeginning");
			labels.fillTemplate(b);
			b.write();
		} else {
			Template b = t.getBlock("notInBeginning");
			labels.fillTemplate(b);
			b.setVariable("firstPage", Integer.toString (currentPage.getFirstPage()));
			b.setVariable("previousPage", Integer.toString (currentPage.getPreviousPage()));
			b.write();
		}

		// Reaching the current page writes the whole sequential window in its place. Stretched
		// pages inside the window are skipped, which is why fewer stretched pages can appear than
		// asked.
		for (int i = firstStretchedPage; i <= currentPage.getLastPage(); i += stretchingInterval) {
			if (i == currentPage.getPage()) {
				int pageIndex = minSequential;
				while (pageIndex <= maxSequential) {
					if (pageIndex == currentPage.getPage()) {
						fillPageBlock(t.getBlock("pageBlockBlock"), "currentPageBlock", pageIndex, (pageIndex != min));
					} else {
						fillPageBlock(t.getBlock("pageBlockBlock"), "nearCurrentPageBlock", pageIndex, (pageIndex != min));
					}

					pageIndex++;
				}
			} else if (i < minSequential || i > maxSequential) {
				fillPageBlock(t.getBlock("pageBlockBlock"), "pageBlock", i, (i != min));
			}

		}

		if (currentPage.getPage() == currentPage.getLastPage()) {
			Template b = t.getBlock("inEnd");
			labels.fillTemplate(b);
			b.write();
		} else {
			Template b = t.getBlock("notInEnd");
			labels.fillTemplate(b);
			b.setVariable("nextPage", Integer.toString (currentPage.getNextPage()));
			b.setVariable("lastPage", Integer.toString (currentPage.getLastPage()));
			b.write();
		}

		t.write();

		return t.toString();
	}

	/**
	 * Writes one page entry into pageBlockBlock, preceded by a separator unless writeSeparator is
	 * false.
	 */
	private void fillPageBlock (Template t, String pageBlockString, int pageNumber, boolean writeSeparator)
	{
		if (writeSeparator) {
			Template b = t.getBlock("separatorBlock");
			b.write();
		}

		Template b = t.getBlock(pageBlockString);
		b.setVariable("page", Integer.toString(pageNumber));
		b.setVariable("pageTitle", Integer.toString(pageNumber+1)); // shown page numbers start from 1
		b.write();

		t.write();
	}

}
