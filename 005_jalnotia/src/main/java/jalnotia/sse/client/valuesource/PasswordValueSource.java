/*
 * Renders the parts of a login box as HTML for template tags, choosing each part by whether a
 * customer was supplied. Without a customer it offers login and password fields, the login button,
 * and links for registration and password recovery. With a customer it offers the logout button
 * and a personal data link. The constructor parses button images and alt texts once from the
 * element's picture string and keeps the element text to preset the remember-me checkbox. getValue
 * maps the tag through the indexer and builds markup with Apache ECS, returning an empty string
 * where a part does not apply and null for unknown tags.
 */
package jalnotia.sse.client.valuesource;

import org.apache.ecs.html.A;
import org.apache.ecs.html.Input;

import jalnotia.sse.client.ClientInfo;
import jalnotia.sse.client.ElementData;
import jalnotia.sse.client.templatewae.PasswordTemplate;
import jalnotia.tools.template.ValueSource;
import jalnotia.tools.template.ValueSourceIndexer;
import jalnotia.util.Utils;
import jalnotia.workspace.customer.domain.Customer;
import jalnotia.workspace.customer.domain.CustomerManager;
import jalnotia.workspace.visual.domain.Element;
import jalnotia.workspace.webapp.ManagerFactoryLocator;

public class PasswordValueSource implements ValueSource, ElementData
{
	/**
	 * The TAG_ constants are positions in this array. password_recovery_link is accepted as a
	 * synonym for password_recovery_action.
	 */
	private static final String[] TAGS =
	{
		"personal_data_link",
		"register_link",
		"password_recovery_action",
		"logout_action",
		"login_action",
		"login_field",
		"password_field",
		"customer_remember"
	};
	
	private static final int TAG_PERSONAL_DATA_LINK = 0;
	private static final int TAG_REGISTER_LINK = 1;
	private static final int TAG_PASS_RECOVER_ACTION = 2;
	private static final int TAG_LOGOUT_ACTION = 3;
	private static final int TAG_LOGIN_ACTION = 4;
	private static final int TAG_LOGIN_FIELD = 5;
	private static final int TAG_PASSWORD_FIELD = 6;
	private static final int TAG_REMEMBER_CUSTOMER = 7;
	
	
	private static final String[][] SYNONYMS = 
	{
		{"password_recovery_link",TAGS[TAG_PASS_RECOVER_ACTION]}
	};
	
	/**
	 * Indexed like the rows of buttonData. Entry 0 backs the login button and entry 1 the logout
	 * button whenever the element supplies no src or alt.
	 */
	public static final String[]  DEFAULT_PICTURES = 
	{   
		"/workspace.admin/sse.html/pics/example_themes/set2/login.gif",
		"/workspace.admin/sse.html/pics/example_themes/set2/logout.gif",
		"/workspace.admin/sse.html/pics/example_themes/set2/send_password.gif"
	};
	
	public static final String[]  DEFAULT_ALTS = 
	{
			"Login", "Logout", "Password recovery"
	};
	
	public static final String[]  DEFAULT_LINKTEXTS = 
	{
			"Personal data", "Register"
	};
	
	private static final ValueSourceIndexer indexer = new ValueSourceIndexer(TAGS,SYNONYMS);
	
	private ClientInfo info;
	private PasswordTemplate template;
	private Customer customer;
	private String buttonData[][];
	private String textData;
	
	
	
	/** Create a new instance of PasswordValueSource */
    public PasswordValueSource(
    		Element element,
    		ClientInfo info,
    		PasswordTemplate template,
    		Customer customer)
    {
		this.info = info;
		this.template = template;
		this.customer = customer;
		
		// Both values are read here, once per instance, and getValue only consults the copies kept
		// in these fields.
		buttonData = loadButtonData(element);
		textData = loadTextData(element);
    }
      
    public String getValue(
    		String variable) 
    	throws Exception
    {
		switch(indexer.getTagIndex(variable))
		{
			case TAG_PERSONAL_DATA_LINK:
				if(customer != null)
				{
					// The href is the base URL with file=page, pageID=7 and an empty
					// modifyCustomerData parameter appended, passed through encodeUrl. The link
					// opens in the main target.
					A personal = new A()
						.setHref(info.encodeUrl(
								info.getBaseURL()+
								"file"+"="+"page"+"&"+
								"pageID"+"="+7+"&"+
								"modifyCustomerData"+"=&"))
						.setTarget(info.getTargetInfo().getMainTarget())
						.addElement(template.getPersonalDataLinkText());
					return personal.toString();
				}
				else
				{
					return "";
				}
			case TAG_REGISTER_LINK:
				if(customer == null)
				{
					// Uses the same page id as the personal data link but without the
					// modifyCustomerData parameter.
					A register = new A()
						.setHref(info.encodeUrl(
							info.getBaseURL()+
							"file"+"="+"page"+"&"+
							"pageID"+"="+7))
						.setTarget(info.getTargetInfo().getMainTarget())
						.addElement(template.getRegistrationLinkText());
					return register.toString();
				}
				else
				{
					return "";
				}
			case TAG_PASS_RECOVER_ACTION:
				if(customer == null)
				{
					// Uses page id 19 and shows the template's restore button text as the link
					// content.
					A register = new A()
						.setHref(info.encodeUrl(
							info.getBaseURL()+
							"file"+"="+"page"+"&"+
							"pageID"+"="+19))
						.setTarget(info.getTargetInfo().getMainTarget())
						.addElement(template.getRestoreButton());
					return register.toString();
				}
				else
				{
					return "";
				}
			case TAG_LOGOUT_ACTION:
				if(customer != null)
				{
					// Logout reads row 1 of buttonData. An empty src falls back to
					// DEFAULT_PICTURES[1] and an empty alt to DEFAULT_ALTS[1].
					Input logout = new Input("IMAGE", "logout", template.getLogoutButton());
					logout.setClass("LoginLogoutButton");
					if(!buttonData[1][0].equals("")) 
						logout.setSrc(buttonData[1][0]);
					else
						logout.setSrc(PasswordValueSource.DEFAULT_PICTURES[1]);
					if(!buttonData[1][1].equals(""))
						logout.setAlt(buttonData[1][1]);
					else
						logout.setAlt(PasswordValueSource.DEFAULT_ALTS[1]);
					return logout.toString();
				}
				else
				{
					return "";
				}
			case TAG_LOGIN_ACTION:
				if(customer == null)
				{
					// Login reads row 0 of buttonData with the same fallbacks to entry 0 of the
					// default arrays.
					Input login = new Input("IMAGE", "login_button", template.getLoginButton());
					login.setClass("LoginLoginButton");
					if(!buttonData[0][0].equals("")) 
						login.setSrc(buttonData[0][0]);
					else
						login.setSrc(PasswordValueSource.DEFAULT_PICTURES[0]);
					if(!buttonData[0][1].equals(""))
						login.setAlt(buttonData[0][1]);
					else
						login.setAlt(PasswordValueSource.DEFAULT_ALTS[0]);
					return login.toString();
				}
				else
				{
					return "";
				}
			case TAG_LOGIN_FIELD:
				if(customer == null)
				{
					// The text input and the password input below are both 11 characters wide and
					// always start empty, so no earlier value is echoed back.
					Input usernameInput = new Input().setSize(11).setType("TEXT").setName("customerUserName").setValue("");
					usernameInput.setClass("LoginFormUser");
					return usernameInput.toString();
				}
				else
				{
					return "";
				}
			case TAG_PASSWORD_FIELD:
				if(customer == null)
				{
					Input passwdInput = new Input().setSize(11).setType("PASSWORD").setName("customerPassword").setValue("");
					passwdInput.setClass("LoginFormPasswd");
					return passwdInput.toString();
				}
				else
				{
					return "";
				}
			case TAG_REMEMBER_CUSTOMER:
				// The checkbox is shown only when the customer manager allows automatic login and
				// no customer is present. Boolean.parseBoolean on the element text sets the
				// checked state: only 'true', in any letter case, checks it, while null or any
				// other text leaves it unchecked.
				CustomerManager manager = ManagerFactoryLocator.getManagerFactory().getCustomerManager();
				if(manager.isAutomaticLoginAllowed())
				{	
					if(customer == null)
					{
						Input checkboxInput = new Input().setType("CHECKBOX").setName("customer_automatic_login").setChecked(Boolean.parseBoolean(textData));
						checkboxInput.setClass("RememberCustomerCheckbox");
						return checkboxInput.toString();
					}
					else
					{
						return "";
					}
				}
				else
				{
					return "";
				}
			default:
				return null;
		}
    }
    
	private String loadTextData(
			Element element)
	{
		return element.getText();
	}
	
	private String[][] loadButtonData(
			Element element)
   	{
   		// Three rows of src and alt, pre-filled with empty strings so that getValue can call
   		// equals on every cell.
   		String buttonProps[][] = new String[3][2];
   		for(int i = 0; i < buttonProps.length; i++)
   		{
   			buttonProps[i][0] = "";
   			buttonProps[i][1] = "";
   		}
   		int imgCounter = 0;
		String[] pictures;
		// Pictures are separated by a two-character marker, so each piece holds the attribute text
		// of one picture.
		pictures = Utils.split(element.getPictures(),"\u00a4\u00a4");
		for(int j = 0; j < pictures.length; j++)
		{
			boolean added = false;
			// Splitting on a quote followed by a space separates the attributes. For example,
			// src="a.gif" alt="Go" becomes src="a.gif and alt="Go".
			String pictureAtt[] = Utils.split(pictures[j],"\" ");
			for(int i = 0; i < pictureAtt.length; i++)
			{
				// Only the text before the first '=' is compared, as the attribute name.
				String tmpTab[] = Utils.split(pictureAtt[i],"=");
				if(tmpTab[0].equals("src"))
				{
					// Keeps everything after the first '=' so that a value containing '=' stays
					// whole, then strips every quote: src="a.gif becomes a.gif.
					buttonProps[imgCounter][0] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf("=") + 1),"\"","");
					added = true;
				}
				else if(tmpTab[0].equals("alt"))
				{
					buttonProps[imgCounter][1] = Utils.replace(pictureAtt[i].substring(pictureAtt[i].indexOf("=") + 1),"\"","");
					added = true;
				}
			}
			if(pictureAtt.length == 1)
			{
				// if the attribute-value is not found use whole text
				buttonProps[imgCounter][0] = pictures[j];
				added = true;
			}
			// A picture claims a row only if it produced a value. Rows therefore follow the order
			// of the pictures that gave a src, an alt or a whole-text src.
			if(added)
				imgCounter++;
		}
		return buttonProps;
   	}
}
