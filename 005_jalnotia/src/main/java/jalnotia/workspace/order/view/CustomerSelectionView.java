/*
 * Shows one order next to a paged list of customers ranked by how well each matches it. The order
 * comes from P111.getOrder, driven by the "order" request parameter and a search parser built from
 * localized and/or/no words. An optional customer named by the "selected" parameter is shown with
 * its match score. The page then lists each order answer whose question is used in matching,
 * paired with the customer question of the same name. Customers from the search form's filter are
 * then scored, sorted best first and cut to a page of ten. Each row shows the customer's answers,
 * details, statistics, account, order count and latest order.
 */
package jalnotia.workspace.order.view;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

import jalnotia.data.Page;
import jalnotia.orders.Order;
import jalnotia.orders.OrderSession;
import jalnotia.sse.DBModel;
import jalnotia.sse.util.SearchStringParser;
import jalnotia.sse.web.admin.order.P111;
import jalnotia.tools.template.Template;
import jalnotia.util.ParameterInitializer;
import jalnotia.util.ParameterManager;
import jalnotia.util.PriorityObject;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.controller.CustomerSearchForm;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.order.domain.OrderAnswer;
import jalnotia.workspace.question.domain.Question;
import jalnotia.workspace.question.domain.QuestionCollection;
import jalnotia.workspace.question.domain.QuestionManager;
import jalnotia.workspace.question.domain.QuestionVersion;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.BeanValueSource;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.view.util.Pagination;
import jalnotia.workspace.view.util.SystemValueSource;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class CustomerSelectionView extends TemplateView {
    /**
     * Registers the "order" parameter so the ParameterManager built in getOrder picks it up from
     * the request.
     */
    private static ParameterInitializer initializer = new ParameterInitializer() {
        @Override
        public void initParameters(ParameterManager pm) {
            pm.addParameter("order", 4);
        }
    };

	private static final Logger logger = Logger.getLogger(CustomerSelectionView.class);
	private static final Pagination pagination = new Pagination();
	private static final int pageSize = 10;
	/**
	 * The "0" pattern prints scores as whole numbers with no decimals, e.g. 87.6 prints as 88.
	 */
	private static final DecimalFormat percentFormatter = new DecimalFormat("0");
	/**
	 * Sorts by descending priority, e.g. scores 40, 90, 65 come out as 90, 65, 40;
	 * Collections.sort is stable, so ties keep the filter's order.
	 */
	private static final Comparator<PriorityObject<Long>> sorter = new Comparator<PriorityObject<Long>>() {
        @Override
        public int compare(PriorityObject<Long> o1, PriorityObject<Long> o2) {
            if (o1.getPriority() > o2.getPriority()) {
                return -1;
            } else if (o1.getPriority() == o2.getPriority()) {
                return 0;
            } else {
                return 1;
            }
        }};

	// Use the edit distance algorithm when matching customers
    private static final boolean useEditDistance = true;

	/**
	 * The search parser gets its and/or/no keywords from the request's labels, and any failure
	 * from P111 is logged and rethrown unchecked, aborting the page render.
	 */
	private Order getOrder(HttpServletRequest request) {
		ParameterManager matchParams = new ParameterManager(initializer, request);
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        SearchStringParser ssp = new SearchStringParser(labelValueSource.getValue("and"), labelValueSource.getValue("or"), labelValueSource.getValue("no"));
        try {
            return P111.getOrder(matchParams, request.getSession(), DBModel.getInstance(ManagerFactoryLocator.getManagerFactory().getDatabaseName()), ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession(), ssp);
        } catch (Exception e) {
            String msg = "P111 servlet failed to get the Order";
            logger.error(msg, e);
            throw new RuntimeException(msg, e);
        }
	}

	@Override
    protected void fillTemplate(HttpServletRequest request, Template template) {
        Order order = getOrder(request);

        // With no order, nothing is written, not even the order block.
        if (order == null) return;

        Template orderBlock = template.getBlock("order");
        LabelValueSource labelValueSource = LabelValueSource.create(request);
        SystemValueSource systemValueSource = new SystemValueSource();
        BeanValueSource orderValueSource = new BeanValueSource(order);

        labelValueSource.fillTemplate(orderBlock);
        systemValueSource.fillTemplate(orderBlock);
        orderValueSource.fillTemplate(orderBlock);

        orderBlock.setVariable("statusIndicatorJS", "statusIndicator_setStatus");

		CustomerManager customerManager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
		// Get the currently selected customer and show it as a "selected" customer
		Customer selectedCustomer = null;
		// An unknown customer number leaves selectedCustomer null, the same as having no parameter
		// at all.
		if (request.getParameter("selected") != null) {
			selectedCustomer = customerManager.getCustomerByNumber(request.getParameter("selected"));
		}
		if (selectedCustomer != null) {
		    new BeanValueSource("selectedCustomer", selectedCustomer).fillTemplate(orderBlock);
		    orderBlock.setVariable("selectedCustomer.match", percentFormatter.format(order.match(selectedCustomer,useEditDistance)));
		}

        // Customer's questions
        QuestionManager manager = ManagerFactoryLocator.getManagerFactory().getQuestionManager();
        QuestionCollection questions = manager.getQuestions();

        // Order's questions
		for (OrderAnswer answer : order) {
            QuestionVersion questionVersion = answer.getVersion();
			Question orderQuestion = questionVersion.getQuestion();
            if (!orderQuestion.isUsedInMatching())
                continue;
            Template answerBlock = orderBlock.getBlock("answer");
            new BeanValueSource("answer", answer).fillTemplate(answerBlock);
            new BeanValueSource("questionVersion", questionVersion).fillTemplate(answerBlock);
            new BeanValueSource("orderQuestion", orderQuestion).fillTemplate(answerBlock);

            if (orderQuestion.isUsedInMatchingEnabled()) {
                answerBlock.getBlock("usedInMatchingEnabled").write();
            }
            Template customerQuestionBlock;
            // The customer question is looked up by the order question's name; with no match a
            // noCustomerQuestion block is written in its place.
            Question customerQuestion = questions.getQuestionByType(orderQuestion.getName());
            if (customerQuestion != null) {
				customerQuestionBlock = answerBlock.getBlock("customerQuestion");
                new BeanValueSource("customerQuestion", customerQuestion).fillTemplate(customerQuestionBlock);
                if (selectedCustomer != null) {
                    customerQuestionBlock.setVariable("selectedCustomer.answer", Utils.htmlentities(selectedCustomer.getAnswer(customerQuestion.getTypeId())));
                }
			} else {
                customerQuestionBlock = answerBlock.getBlock("noCustomerQuestion");
			}
            customerQuestionBlock.write();
            answerBlock.write();
		}

		CustomerSearchForm customerSearchForm = (CustomerSearchForm) getController().getForm(request, "customerSearchForm");
		List<PriorityObject<Long>> matchResults = new LinkedList<>();
		// Every customer that passes the filter is scored before paging, so the cost grows with
		// the filtered count, not with the page size; only ids are kept and each page row loads
		// its customer again.
		for (Customer customer : customerManager.getCustomers(customerSearchForm.getFilter(request))) {
		    matchResults.add(new PriorityObject<>(customer.getId(), order.match(customer,useEditDistance)));
		}
		Collections.sort(matchResults, sorter);
		int pageIndex = 0;
		// A non-numeric page value is ignored and the first index, 0, is kept.
		if (request.getParameter("page")!=null) {
		    try {
		        pageIndex = Integer.parseInt(request.getParameter("page"));
		    } catch (NumberFormatException ignored) {}
		}
		Page<PriorityObject<Long>> page = new Page<>(matchResults.size(), pageSize, pageIndex);
		// The Page's last index is treated as inclusive, hence the +1 for subList's exclusive end.
		page.setObjects(matchResults.subList(page.getFirstIndex(), page.getLastIndex()+1));
		orderBlock.setVariable("pagination", pagination.getPaginationLinks(page, labelValueSource));
		orderBlock.setVariable("page", Integer.toString(page.getPage()));
		orderBlock.setVariable("pageSize", Integer.toString(page.getPageSize()));
		new BeanValueSource(customerSearchForm).fillTemplate(orderBlock);
		OrderSession orderManager = ManagerFactoryLocator.getManagerFactory().getPersister().getOrderSession();
        // row starts at -1 so the first increment makes it 0 and the first row is even.
        int row = -1;
        for (PriorityObject<Long> matchResult : page) {
			row++;
            Customer customer = customerManager.getCustomer(matchResult.getValue());
            // Order count and latest order are fetched once per customer, outside the block loop
            // below.
            int orderCount = orderManager.getNumberOfOrders(customer.getNumber());
            Order latestOrder = orderManager.getLatestOrder(customer.getNumber());
            // Every block named "customer" is filled with the same customer's data.
            for (Template customerBlock : orderBlock.getBlocks("customer")) {
    
                if (row % 2 == 0) {
                    customerBlock.getBlock("evenRow").write();
                } else {
                    customerBlock.getBlock("oddRow").write();
                }
    
                for (OrderAnswer answer : order) {
                    QuestionVersion questionVersion = answer.getVersion();
                    Question orderQuestion = questionVersion.getQuestion();
                    if (!orderQuestion.isUsedInMatching()) {
                        continue;
                    }
                    Question customerQuestion = questions.getQuestionByType(orderQuestion.getName());
                    // Questions with no customer counterpart get no answer cell in customer rows,
                    // although the order section above writes a noCustomerQuestion row for them.
                    if (customerQuestion == null) {
                        continue;
                    }
                    Template answerBlock = customerBlock.getBlock("answer");
                    String customerAnswer = customer.getAnswer(customerQuestion.getTypeId());
                    // Answers and the customer number are escaped as JavaScript strings rather
                    // than HTML.
                    answerBlock.setVariable("answer.value", Utils.escapeJavaScriptString(customerAnswer));
                    answerBlock.write();
                }
    
                customerBlock.setVariable("row", Integer.toString(row));
                customerBlock.setVariable("customerNumber", Utils.escapeJavaScriptString(customer.getNumber()));
                labelValueSource.fillTemplate(customerBlock);
                systemValueSource.fillTemplate(customerBlock);
				new BeanValueSource(customer).fillTemplate(customerBlock);
				customerBlock.setVariable("match", percentFormatter.format(matchResult.getPriority()));
				customerBlock.setVariable("customerAddress", Utils.nl2br(Utils.htmlentities(customer.getAddress())));
				new BeanValueSource(customer.getStatistics()).fillTemplate(customerBlock);
				new BeanValueSource(customer.getAccount()).fillTemplate(customerBlock);
				customerBlock.setVariable("orderCount", Integer.toString(orderCount));
				// A customer with no orders has no latest order, so those fields stay unfilled.
				if (latestOrder != null) {
				    new BeanValueSource(latestOrder).fillTemplate(customerBlock);
				}
		        customerBlock.write();
            }
		}

        orderBlock.write();
	}
}
