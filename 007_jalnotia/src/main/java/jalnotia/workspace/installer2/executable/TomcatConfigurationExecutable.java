/*
 * Registers the organization's client web application in Tomcat's conf/server.xml. It reads the
 * client URL, virtual-host choice and organization name from the installer's net and organization
 * steps, then parses server.xml and takes its first Engine. It then makes sure a Host and a
 * Context for the organization's war exist, creating them when missing, and sets the organization
 * Parameter. The application goes either on its own virtual host at the root path or under the
 * default host at a named path, and stale entries from the other arrangement are removed. The
 * changed document is written back over the same file.
 */
package jalnotia.workspace.installer2.executable;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import jalnotia.workspace.installer2.Executable;
import jalnotia.workspace.installer2.Installer;
import jalnotia.workspace.installer2.Question;
import jalnotia.workspace.installer2.Step;
import jalnotia.workspace.installer2.net.NetStep;
import jalnotia.workspace.installer2.organization.OrganizationStep;

public class TomcatConfigurationExecutable extends Executable {

	private static final String CONFIGURING_TOMCAT = "configuring_tomcat";
	Installer installer;

	public TomcatConfigurationExecutable(Installer installer) {
		super(installer);
		this.installer = installer;
	}

	@Override
	public boolean executeMe() throws Exception {

		installer.notice(CONFIGURING_TOMCAT);

		// The catalina.home system property takes precedence; the tomcat_dir installer answer is
		// the fallback.
		String tomcatDir = System.getProperty("catalina.home");

		if (tomcatDir == null) {
			tomcatDir = installer.getAnswer("tomcat_dir", 0);
		}

		File configFile = new File(tomcatDir + File.separator + "conf", "server.xml");

		Step netStep = installer.getSteps()[Installer.NET_STEP];

		Question virtualHostQuestion = netStep.getQuestions()[NetStep.VIRTUALHOST_QUESTION];
		Question clientURLQuestion = netStep.getQuestions()[NetStep.CLIENTURL_QUESTION];

		Step organizationStep = installer.getSteps()[Installer.ORGANIZATION_STEP];
		Question organizationQuestion = organizationStep.getQuestions()[OrganizationStep.ORGANIZATION_QUESTION];

		boolean virtualHost  = virtualHostQuestion.getAnswer().equals("yes");
		String organizationName = organizationQuestion.getAnswer();
		String hostName = getHostName(clientURLQuestion.getAnswer());
		// The host from the previous answer is used to drop a stale Host element; with no previous
		// answer it equals the new host, so nothing is removed for it.
		String oldHostName = getHostName(clientURLQuestion.getOldAnswer());
		oldHostName = (oldHostName==null) ? hostName : oldHostName;

		// parse the server configuration file
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Entities declared in server.xml are not resolved from external sources while parsing.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(configFile);
		Element engineElement = this.getEngineElement(document);
		String defaultHost = engineElement.getAttribute("defaultHost");
		defaultHost = (defaultHost==null) ? "localhost" : defaultHost;

		// When the client host already is the engine's default host, the application is placed
		// under that host with a path instead of a separate virtual host.
		if (hostName.equals(defaultHost)) {
			virtualHost = false;
		}

		String realHost = (virtualHost) ? hostName : defaultHost;
		Element hostElement = getHostElement(engineElement, realHost);
		if (hostElement==null) {

			// insertBefore with a null reference appends the new element as the last child; a new
			// Host gets its name and other attributes only in the virtual-host branch below.
			hostElement = (Element)engineElement.insertBefore(document.createElement("Host"), null);

		}

		// Matched by docBase, so an existing context for this organization is updated in place
		// rather than duplicated.
		Element contextElement = getContextElement(hostElement, organizationName);

		if (contextElement==null) {
			contextElement = (Element)hostElement.insertBefore(document.createElement("Context"), null);
		}
		contextElement.setAttribute("docBase", "workspace.client_"+organizationName+".war");

		Element parameterElement = getParameterElement(contextElement);
		if (parameterElement==null) {
			parameterElement = (Element)contextElement.insertBefore(document.createElement("Parameter"), null);
		}
		parameterElement.setAttribute("name", "organization");
		parameterElement.setAttribute("value", organizationName);

		// Virtual host: the application is served at the root path of its own Host, and any
		// context for the same organization under the default host is removed so it is not
		// configured under both hosts.
		if (virtualHost) {
			contextElement.setAttribute("path", "");
			hostElement.setAttribute("appBase", "webapps");
			hostElement.setAttribute("name", hostName);
			hostElement.setAttribute("autoDeploy", "false");
			hostElement.setAttribute("liveDeploy", "false");
			hostElement.setAttribute("unpackWARs", "false");
			Element removedElement = getContextElement(getHostElement(engineElement, defaultHost), organizationName);
			if (removedElement!=null) {
				getHostElement(engineElement, defaultHost).removeChild(removedElement);
			}
		} else {
			// Default host: the application is served under /workspace.client_ plus the
			// organization name; if the previous client URL pointed to another host, that whole
			// Host element is removed from the engine.
			contextElement.setAttribute("path", "/workspace.client_"+organizationName);
			if (!oldHostName.equals(defaultHost)) {
				Element removedElement = getHostElement(engineElement, oldHostName);
				if (removedElement!=null) {
					engineElement.removeChild(removedElement);
				}
			}
		}

		// write the output file
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(configFile);
		transformer.transform(source, result);
		return true;
	}

	/**
	 * Returns the first Parameter among all descendants of the context whose name attribute is
	 * organization, or null when there is none or the context is null.
	 */
	private Element getParameterElement(Element contextElement) {
		if (contextElement==null) return null;
		NodeList parameterNodeList = contextElement.getElementsByTagName("Parameter");
		if (parameterNodeList!=null) {
			for (int i=0; i<parameterNodeList.getLength(); i++) {
				Element parameterElement = (Element)parameterNodeList.item(i);
				if (parameterElement.getAttribute("name").equals("organization")) {
					return parameterElement;
				}
			}
		}
		return null;
	}

	/**
	 * getElementsByTagName searches all descendants, not just direct children; the first Host
	 * whose name matches exactly is returned, otherwise null.
	 */
	private Element getHostElement(Element engineElement, String hostName) {
		if (engineElement==null) return null;
		NodeList hostNodeList = engineElement.getElementsByTagName("Host");
		if (hostNodeList!=null) {
			for (int i=0; i<hostNodeList.getLength(); i++) {
				Element hostElement = (Element)hostNodeList.item(i);

				if (hostElement.getAttribute("name").equals(hostName)) {
					return hostElement;
				}
			}
		}
		return null;
	}

	/**
	 * Identifies the organization's context by its docBase, workspace.client_ plus the name plus
	 * .war; a null host or no match returns null.
	 */
	private Element getContextElement(Element hostElement, String organizationName) {
		if (hostElement==null) return null;
		NodeList contextNodeList = hostElement.getElementsByTagName("Context");
		if (contextNodeList!=null) {
			for (int l=0; l<contextNodeList.getLength(); l++) {
				Element contextElement = (Element)contextNodeList.item(l);
				if (contextElement.getAttribute("docBase").equals("workspace.client_"+organizationName+".war")) {
					return contextElement;
				}
			}
		}
		return null;
	}


	/**
	 * Takes the first Server element, scans its Service descendants in document order and returns
	 * the first Engine found inside any of them, because the inner loop returns on its first item.
	 * Returns null when there is no such Engine.
	 */
	private Element getEngineElement(Document document) {
		if (document==null) return null;
		NodeList serverNodeList = document.getElementsByTagName("Server");
		if (serverNodeList!=null && serverNodeList.getLength()>0) {
			Element serverElement = (Element)serverNodeList.item(0);
			NodeList serviceNodeList = serverElement.getElementsByTagName("Service");
			if (serviceNodeList!=null) {
				for (int i=0; i<serviceNodeList.getLength(); i++) {
					Element serviceElement = (Element)(serviceNodeList.item(i));
					NodeList engineNodeList = serviceElement.getElementsByTagName("Engine");
					if (engineNodeList!=null) {
						for (int j=0; j<engineNodeList.getLength(); j++) {
							Element engineElement = (Element)(engineNodeList.item(j));
							return engineElement;
						}
					}
				}
			}
		}
		return null;
	}

	private String getHostName(String clientURL) {
		if (clientURL==null || clientURL.length()==0) {
			return null;
		}
		if (clientURL.indexOf("//")>=0) {
			clientURL = clientURL.substring(clientURL.indexOf("//")+2);
		}
		String hostName = "";

		if (clientURL.indexOf("/")<0 && clientURL.indexOf(":")<0) {
			hostName = clientURL;
		} else if (clientURL.indexOf("/")<0) {
			hostName = clientURL.substring(0, clientURL.indexOf(":"));
		} else if (clientURL.indexOf(":")<0) {
			hostName = clientURL.substring(0, clientURL.indexOf("/"));
		} else if (clientURL.indexOf(":") > clientURL.indexOf("/")) {
			hostName = clientURL.substring(0, clientURL.indexOf("/"));
		} else {
			hostName = clientURL.substring(0, clientURL.indexOf(":"));
		}
		return hostName;
	}

}
