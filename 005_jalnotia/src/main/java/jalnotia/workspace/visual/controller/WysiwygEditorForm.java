/*
 * Holds the page id and the content for the WYSIWYG page editor. populate fills both fields from a
 * submitted request. reset reads the id from the request and reloads the content currently stored
 * on that page. validate reports a missing id or missing content. The setters are private, so
 * values enter only through populate and reset.
 */
package jalnotia.workspace.visual.controller;

import javax.servlet.http.HttpServletRequest;

import jalnotia.mvc.domain.Form;
import jalnotia.mvc.domain.FormErrors;
import jalnotia.mvc.domain.Message;
import jalnotia.workspace.domain.ManagerFactory;
import jalnotia.workspace.visual.domain.Theme;
import jalnotia.workspace.visual.domain.page.WysiwygFreePage;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class WysiwygEditorForm extends Form{

	private static final String PARAM_CONTENT = "content";
	private static final String PARAM_PAGE_ID = "page";
	
	private Long pageId;
	private String content;

	
	@Override
	public void populate(HttpServletRequest request) {
		
		// Only a positive numeric id is kept; anything else, including a missing parameter, leaves
		// the id null, and validate then rejects it.
		if(isLong( request.getParameter( PARAM_PAGE_ID ) ) ){
			Long pageId = Long.parseLong(request.getParameter( PARAM_PAGE_ID ));
			setPageId(pageId);
		}
		else { 
			setPageId(null);
		}
		
		setContent(request.getParameter( PARAM_CONTENT ));		
	}
	
	
	@Override
	public void reset(HttpServletRequest request) {
		
		if(isLong( request.getParameter( PARAM_PAGE_ID ) ) ){
			Long pageId = Long.parseLong(request.getParameter( PARAM_PAGE_ID ));
			setPageId(pageId);
		}
		else { 
			setPageId(null);
		}
		
		// Without a usable id or a matching theme, the content starts as an empty string rather
		// than null.
		if(getPageId()!=null){
			
			ManagerFactory factory = ManagerFactoryLocator.getManagerFactory(request);
	        Theme theme = factory.getThemeManager().getThemeByPageId( getPageId() );
	        if(theme != null){
	        	WysiwygFreePage page = (WysiwygFreePage)theme.getPage( getPageId() );
	        	setContent( page.getContent() );
			} else {
				setContent("");
			}			
		}
		else{
			setContent("");
		}
		
	}
	
	
	@Override
	public FormErrors validate() {
		FormErrors errors = new FormErrors();
		if(getPageId() == null || getPageId().equals("")){
			errors.rejectValue(PARAM_PAGE_ID, new Message("label.visual_pageId_is_invalid"));
		}
		// A content parameter absent from the request leaves content null and is rejected, while
		// an empty string passes.
		if(getContent() == null){
			errors.rejectValue(PARAM_CONTENT, new Message("label.visual_content_isnt_found"));
		}
		return errors;
	}
	
	
	public String getContent() {
		return content;
	}
	private void setContent(String content) {
		this.content = content;
	}

	public Long getPageId() {
		return pageId;
	}
	private void setPageId(Long pageId) {
		this.pageId = pageId;
	}
	
	// True only for a positive number that parses as a long
	private Boolean isLong(String value){
		try{
		    if(Long.parseLong( value )>0)
		    	return true;
		    else
		    	return false;
		}
		catch(NumberFormatException ex){
			return false;
		}
		catch(NullPointerException ex){
			return false;
		}		
	}
	
}
