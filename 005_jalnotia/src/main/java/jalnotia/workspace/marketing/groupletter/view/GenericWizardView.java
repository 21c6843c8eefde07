/*
 * Shared base for the group-letter wizard views. It keeps the wizard's MailingList in the HTTP
 * session under SESSION_EMAILGENERATOR and renders the common caption, file-upload panel and
 * information box into sub-blocks of a page template. initMailingList has to run first, because
 * getMailingList, getSourceContainer, clearMailingList and all three render methods throw
 * IllegalStateException when no mailing list is stored. The MailingList keeps only the id of a
 * persisted SourceContainer, and getSourceContainer reloads that container through the
 * GroupLetterManager on each call. Each render method loads its own HTML fragment from the
 * classpath as ISO-8859-1, fills it, stores its text in one variable of the given block and writes
 * that block.
 */
package jalnotia.workspace.marketing.groupletter.view;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import jalnotia.tools.template.Template;
import jalnotia.workspace.marketing.groupletter.domain.AbstractInternetAddressCollection;
import jalnotia.workspace.marketing.groupletter.domain.GroupLetterManager;
import jalnotia.workspace.marketing.groupletter.domain.InfoboxValueContainer;
import jalnotia.workspace.marketing.groupletter.domain.MailingList;
import jalnotia.workspace.marketing.groupletter.domain.RestrictionSource;
import jalnotia.workspace.marketing.groupletter.domain.SearchResultIntegration;
import jalnotia.workspace.marketing.groupletter.domain.SourceContainer;
import jalnotia.workspace.marketing.groupletter.domain.WizardViews;
import jalnotia.workspace.system.domain.User;
import jalnotia.workspace.system.domain.UserManager;
import jalnotia.workspace.view.TemplateView;
import jalnotia.workspace.view.util.LabelValueSource;
import jalnotia.workspace.webapp.FormToken;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public abstract class GenericWizardView  extends TemplateView{
    /**
     * Written as the servletName variable of the upload form and of each uploaded-file row.
     */
    public static final String SERVLET_NAME = "CustomerGroupMail";
    /**
     * Session attribute key under which the wizard's MailingList is stored.
     */
    public static final String SESSION_EMAILGENERATOR = "groupletter_" + "messageGenerator";
    private static final Logger logger = Logger.getLogger(GenericWizardView.class);

    /**
     * Throws instead of returning null, so callers either catch IllegalStateException and redirect
     * or let the request fail.
     */
    public static final MailingList getMailingList(HttpServletRequest request) {
        MailingList mailingList = (MailingList)request.getSession().getAttribute(SESSION_EMAILGENERATOR);
        if(mailingList==null) throw new IllegalStateException("MailingList in groupletter is dead");
        return mailingList;
    }

    /**
     * Returns false, instead of throwing, when the attribute is missing or holds an object of
     * another type.
     */
    public static final boolean isMailingListSet(HttpServletRequest request) {
        return (request.getSession().getAttribute(SESSION_EMAILGENERATOR)!=null)
                && (request.getSession().getAttribute(SESSION_EMAILGENERATOR) instanceof MailingList);
    }

    /**
     * A second call is treated as an error: once the attribute is null, the call logs and throws.
     * Setting the attribute to null removes it from the session.
     */
    public static final void clearMailingList(HttpServletRequest request) {
        MailingList mailingList = (MailingList)request.getSession().getAttribute(SESSION_EMAILGENERATOR);
        if(mailingList==null) {
            logger.error("MailingList is already cleared");
            throw new IllegalStateException("MailingList in groupletter is cleared");
        }
        request.getSession().setAttribute(SESSION_EMAILGENERATOR,null);
    }

    /**
     * First deletes orphaned containers, then creates a new container owned by the session user
     * and stores a fresh MailingList pointing at it, replacing any list already in the session.
     */
    public static final MailingList initMailingList(HttpServletRequest request){
        //Clearing Containers that are not associated with MailingLists
        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();
        List<MailingList> mailingLists = manager.loadMailingLists();
        
        // find the user for this session
		String user = (String)request.getSession().getAttribute("sse.admin.user");
		
		UserManager userManager = ManagerFactoryLocator.getManagerFactory().getUserManager();

		// find the user in the database
		User thisUser = userManager.loadByUserId(user);

        // Example: container A is referenced by a mailing list, B is unreferenced but owned by
        // another user, and C is unreferenced with no owner or owned by this user. Only C is
        // deleted, because found is set for A by the reference and for B by the ownership check.
        for(SourceContainer container:manager.loadSourceContainers()){
            boolean found=false;
            for(MailingList mailingList:mailingLists){
                // Ids are Long objects, so they are compared by long value; == on the objects
                // would compare identity.
                if(container.getId().longValue()==mailingList.getContainerId().longValue()){
                    found = true;
                    break;
                }
            }
            if (container.getUser() != null){
                if (!container.getUser().equals(thisUser)) found = true;
            }
            if(!found) manager.deleteContainer(container.getId());
        }
        //creating SourceContainer for the new MailingList
        MailingList mailingList = new MailingList();
        SourceContainer container = new SourceContainer();
        container.setUser(thisUser);
        // The container id is read only after save, so the mailing list points to the stored
        // container.
        manager.save(container);
        mailingList.setContainerId(container.getId());
        request.getSession().setAttribute(SESSION_EMAILGENERATOR,mailingList);
        return mailingList;
    }

    /**
     * A container id that no longer loads is logged and reported with IllegalStateException, the
     * same exception as a missing mailing list, so callers' catch blocks cover both cases.
     */
    public static final SourceContainer getSourceContainer(HttpServletRequest request){
        Long id = (getMailingList(request)).getContainerId();
        GroupLetterManager manager = ManagerFactoryLocator.getManagerFactory(request).getGroupLetterManager();
        SourceContainer container = manager.loadSourceContainer(id);
        if(container!=null) return container;
        logger.error("SourceContainer is invalid for current MailingList");
        throw new IllegalStateException("SourceContainer for current mailinglist couldn't be loaded");
    }

    /**
     * The stage number is the view's ordinal plus one, followed by a space. The first WizardViews
     * constant shows "1 ", the third shows "3 ".
     */
    protected final void renderCaption(HttpServletRequest request,Template template){
        WizardViews currentView = getMailingList(request).getCurrentView();        
        LabelValueSource labels = LabelValueSource.create(request);
        //Render top of template
        Template caption = Template.load(GenericWizardView.class.getResourceAsStream("CaptionTemplate.html"), "ISO-8859-1");
        caption.setVariable("wizard",(labels.getValue("label.customer_groupmail_servletname")));
        caption.setVariable("stageNumber", (currentView.ordinal()+1)+" ");
        caption.setVariable("viewCaption",labels.getValue(currentView.getViewCaption()));
        caption.write();
        
        // The filled caption fragment is inserted as text into the given block, and that block is
        // then written.
        template.setVariable("caption", caption.toString());
        template.write();
    }

    /**
     * On RESTRICT_EMAILS_VIEW the panel lists the container's restriction sources; on every other
     * view it lists its email sources. The labels change to match.
     */
    protected final void renderFileUpload(HttpServletRequest request, Template template){
        HttpSession session = request.getSession();
        WizardViews currentView = getMailingList(request).getCurrentView();
        LabelValueSource labels = LabelValueSource.create(request);
        boolean isRestricting = currentView.equals(WizardViews.RESTRICT_EMAILS_VIEW);
        
        //Render sub container
        Template fileUpload = Template.load(GenericWizardView.class.getResourceAsStream("FileUploadTemplate.html"),"ISO-8859-1");
        
        // Uploaded files are listed only when the session still holds a MailingList; the upload
        // form itself is always rendered.
        if(session.getAttribute(SESSION_EMAILGENERATOR) instanceof MailingList){
            SourceContainer container = getSourceContainer(request);
            Template uploadedFiles = fileUpload.getBlock("uploadedFiles");
            
            Template uploadedFilesCaption = uploadedFiles.getBlock("uploadedCaption");
            uploadedFilesCaption.setVariable("uploaded_files", 
            		isRestricting ? labels.getValue("label.customer_groupmail_uploaded_files_restrictions") : 
            						labels.getValue("label.customer_groupmail_uploaded_files_emails"));
            uploadedFilesCaption.write();

            if(isRestricting){
                Iterator<RestrictionSource> it = container.getRestrictionSources().iterator();
                while(it.hasNext()){
                	// Labels are filled into the row block before each source, but the row is
                	// written only for sources that pass the filter below.
                	labels.fillTemplate(uploadedFiles);
                	RestrictionSource res = it.next();
                	// The source named "additional_restrictions" is never shown as an uploaded
                	// file. In the email branch, "additional_emails" and search-result
                	// integrations are skipped as well.
                	if(!res.getName().equals("additional_restrictions"))
                		setFileUploadValues(uploadedFiles,currentView.getViewName(),res.getName(),res.size(),res.getId(), labels.getValue("label.customer_groupmail_uploaded_delete"));
                }
            }else{
                Iterator<AbstractInternetAddressCollection> it = container.getEmailSources().iterator();
                while(it.hasNext()){
                	labels.fillTemplate(uploadedFiles);
                	AbstractInternetAddressCollection src = it.next();
                	if(!src.getName().equals("additional_emails") && !(src instanceof SearchResultIntegration))
                		setFileUploadValues(uploadedFiles,currentView.getViewName(),src.getName(),src.size(),src.getId(), labels.getValue("label.customer_groupmail_uploaded_delete"));
                }
            }
        }
        // The form token parameter is embedded so the upload request carries the session's form
        // token.
        fileUpload.setVariable("token.parameter.html", FormToken.getTokenParameterHtml(request));
        fileUpload.setVariable("servletName",SERVLET_NAME);
        fileUpload.setVariable("view",currentView.getViewName());
        fileUpload.setVariable("add",labels.getValue("label.customer_groupmail_upload_button"));
        fileUpload.setVariable("upload_new_file", 
        		isRestricting ? labels.getValue("label.customer_groupmail_upload_restriction_file") : 
        						labels.getValue("label.customer_groupmail_upload_email_file"));
        
        fileUpload.write();

        template.setVariable("fileUpload", fileUpload.toString());
        template.write();
    }

    /**
     * Fills and writes one uploaded-file row with a delete label; each call adds another
     * repetition of the row block.
     */
    private void setFileUploadValues(Template template,String viewName, String filename,int size,Long id, String delete){
        template.setVariable("servletName",SERVLET_NAME);
        template.setVariable("view",viewName);
        template.setVariable("filename",filename);
        template.setVariable("size",size+"");
        template.setVariable("id",id.longValue()+"");
        template.setVariable("delete", delete);

        template.write();
    }

    /**
     * The info box counts are cached on the MailingList. The first call loads them from the source
     * container and stores them, and later calls reuse the stored object without reloading.
     */
    protected final void renderInfoBox(HttpServletRequest request, Template template){
        LabelValueSource labels = LabelValueSource.create(request);
        MailingList mailingList = getMailingList(request);
        InfoboxValueContainer infobox = mailingList.getInfoboxValueContainer();
        if(infobox == null) {
        	SourceContainer container = ManagerFactoryLocator.getManagerFactory().getGroupLetterManager()
        							.loadSourceContainer(mailingList.getContainerId());
        	infobox = container.getInfoboxValues();
        	mailingList.setInfoboxValueContainer(infobox);
        }
        
        
        
        Template information = Template.load(GenericWizardView.class.getResourceAsStream("InfoboxTemplate.html"),"ISO-8859-1");
        labels.fillTemplate(information);
        information.setVariable("totalEmails",(infobox.getTotalEmails())+"");
        information.setVariable("restrictedEmails",infobox.getTotalRestrictions()+"");
        information.setVariable("blacklistEmails",infobox.getTotalBlacklisted()+"");
        information.setVariable("errorEmails",infobox.getTotalErrors()+"");
        information.setVariable("totalSendEmails",infobox.getTotalEmailsToSend() + " ");
        information.write();

        template.setVariable("information",information.toString());
        template.write();
    }
}
