/*
 * Serves admin requests for product types. GET returns one type as a JSONP call, and POST adds,
 * updates, removes or relabels a type according to the action parameter. Both methods first run
 * getSession with the 'product' argument and FormToken.controlForm, then get the ProductSession
 * from the ManagerFactoryLocator before reading or writing anything. Replies are JavaScript object
 * literals with a status field. Any exception escaping either method is rethrown wrapped in
 * WorkspaceExceptionWrapper.
 */
package jalnotia.sse.web.admin.product;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jalnotia.data.DataIntegrityException;
import jalnotia.products.domain.ProductProperty;
import jalnotia.products.domain.ProductSession;
import jalnotia.products.domain.ProductType;
import jalnotia.sse.Adminhouse;
import jalnotia.util.TextUtils;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;
import jalnotia.workspace.webapp.WorkspaceExceptionWrapper;

public class ProductTypeModifier extends Adminhouse {
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			getSession(req, res, null, "product");
			FormToken.controlForm(req, res);
			ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			// When id yields null, or no type is loaded for it, nothing is written and the body
			// stays empty.
			Long id = TextUtils.getAsLong(req.getParameter("id"));
			if (id != null) {
				ProductType pt = pSession.loadProductType(id);
				if (pt != null) {
					// only identifier characters are allowed in the callback name
					String callback = req.getParameter("jsoncallback");
					StringBuffer sb = new StringBuffer();
					// Everything but word characters, dots and dollar signs is dropped, so 'cb<x>'
					// becomes 'cbx' and the reply reads cbx({...});.
					sb.append(callback == null ? null : callback.replaceAll("[^\\w.$]", ""));
					sb.append("(");
					sb.append(pt.toJSON());
					sb.append(");");
					out.println(sb.toString());
				}
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		try {
			getSession(req, res, null, "product");
			FormToken.controlForm(req, res);
			ProductSession pSession = ManagerFactoryLocator.getManagerFactory().getPersister().getProductSession();
			res.setContentType(getContentType());
			PrintWriter out = res.getWriter();
			// A missing action becomes an empty string, which matches none of the branches below
			// and yields an empty body.
			String action = TextUtils.getNullAsEmpty(req.getParameter("action"));
			if (action.equals("add")) {
				try {
					ProductType pt = new ProductType();
					pt.setName(req.getParameter("name"));
					pt.setCode(req.getParameter("code"));
					pSession.save(pt);
					out.println("{ status: 'SUCCESS', id: " + pt.getId() + "}");
				} catch (DataIntegrityException die) {
					out.println("{ status: 'CODE_EXISTS'}");
				}
			}

			if (action.equals("update")) {
				try {
					ProductType pt = pSession.loadProductType(TextUtils.getAsLong(req.getParameter("id")));
					pt.setName(req.getParameter("name"));
					pt.setCode(req.getParameter("code"));
					pSession.save(pt);
					out.println("{ status: 'SUCCESS', id: " + pt.getId() + "}");
				} catch (DataIntegrityException die) {
					out.println("{ status: 'CODE_EXISTS'}");
				}
			}

			// Removal needs a non-blank id. With a replacerId the type is removed through
			// deleteAndReplace with the loaded replacement; otherwise it is deleted outright.
			if (action.equals("remove") && req.getParameter("id") != null && req.getParameter("id").trim().length() > 0) {
				try {
					ProductType deletee = pSession.loadProductType(TextUtils.getAsLong(req.getParameter("id")));
					Long replacerId = TextUtils.getAsLong(req.getParameter("replacerId"));
					if (replacerId != null) {
						pSession.deleteAndReplace(deletee, pSession.loadProductType(replacerId));
					} else {
						pSession.delete(deletee);
					}
					out.println("{ status: 'SUCCESS'}");
				} catch (DataIntegrityException die) {
					// Unlike the other actions, an integrity failure here is not turned into a
					// status reply but rethrown, so it ends up wrapped by the outer catch.
					throw new RuntimeException(die);
				}
			}

			if (action.equals("updateFieldLabel")) {
				try {
					ProductType pType = pSession.loadProductType(TextUtils.getAsLong(req.getParameter("id")));
					// The key parameter names the ProductProperty whose label on this type is set
					// to the value parameter and then saved.
					ProductProperty pp = ProductProperty.forPropertyName(req.getParameter("key"));
					pType.setFieldLabel(pp, req.getParameter("value"));
					pSession.save(pType);
					out.println("{ status: 'SUCCESS'}");
				} catch (DataIntegrityException die) {
					out.println("{ status: 'ERROR'}");
				}
			}
			out.flush();
			out.close();
		} catch (Exception e) {
			throw new WorkspaceExceptionWrapper(e);
		}
	}

}
