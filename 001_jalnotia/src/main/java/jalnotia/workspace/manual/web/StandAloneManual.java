package jalnotia.workspace.manual.web;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.lucene.search.Hits;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import jalnotia.workspace.AccessDeniedException;

/**
 * Servlet for the help facility, especially the SSE manual.
 * Essentially the stand-alone version. Does not require auth.
 */
public class StandAloneManual extends HttpServlet {
	private static Logger logger = Logger.getLogger(StandAloneManual.class);
	
    /**
     * Compiled stylesheets keyed by URL string. The servlet instance is shared across requests, so
     * this HashMap is touched only inside synchronized tryCache.
     */
    protected HashMap<String, Templates> cache = new HashMap<String, Templates>(25);

    protected static final String LEFT_AREA_TOC = "toc";
    protected static final String LEFT_AREA_VAR = "var";
    protected static final String LEFT_AREA_SEARCH = "search";
    
    protected enum IdParameter {
    	CHAPTER, CONTEXT, EMPTY;
    }

    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        doGet(req, res);
    }

    /**
     * Writes the manual HTML into the response after transforming
     * the XML with XSLT.
     */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {

        // Must come before getWriter, or the charset is not applied to the writer.
        res.setContentType(getContentType());

        // create session if it does not exist
        HttpSession session = req.getSession(true);
        
        ManualParameters mp = getParameters(req, res, session);
        Writer out = res.getWriter();
        
        // condition for logged in workspace users (AccessDeniedException)
        if (mp != null) {
        	try {
        		// Both decide steps, including any search, must finish before doTheTransform reads
        		// the parameters.
        		decideLeftArea(mp, req, session, out);
        		decideMainArea(mp, session, out);
	            
	            doTheTransform(mp, out);
	            
	            out.flush();
	        }
	        catch (Exception e) {
	            // Errors are only logged. The writer is still closed, so the client gets whatever
	            // was written before the failure.
	            logger.error("in manual ", e);
	        } finally {
	            if (out != null) {
	                out.close();
	            }
	        }
        }
    }

    /**
     * Sides may have other encodings. We try to be forward-looking
     * here, until implementing a proper flexible sol.
     */
    protected String getContentType() {
        return "text/html;charset=UTF-8";
    }
    
    /**
     * Parameters 'index' provide the content on the left column,
     * parameters 'id' the content on the right column.
     */
    protected ManualParameters getParameters(HttpServletRequest req, HttpServletResponse res, HttpSession session){
    	
    	ManualParameters mp = new ManualParameters();
    	
        // Any failure here, including a missing label, makes the method return null.
        try {
            mp.setManualRootDir(getManualRootDir(req, res));
            mp.setLang(getManualLang(req, res));
            
            String [] tabNames;
            tabNames = tabNames(mp.getLang());
            mp.setTabNameToc(tabNames[0]);
            mp.setTabNameVar(tabNames[1]);
            mp.setTabNameSearch(tabNames[2]);
            mp.setXslDir(this.getClass().getResource("xsl/"));
            mp.setXmlDir(this.getClass().getResource("xml/" + mp.getLang() + "/"));
            mp.setFirstChapterId(getFirstChapterId(mp.getLang()));
            
            /* default search related parameters */
            mp.setSearchResults("");
            mp.setSearchInfo("");
            mp.setSearchWord("");
            
            /* Retrieve the search parameters and the session attributes */
            mp.setRequestIndex(getNullAsEmpty(req.getParameter("index")));
            mp.setRequestId(getNullAsEmpty(req.getParameter("id")));
            mp.setSessionIndex(getNullAsEmpty((String) session.getAttribute("index")));
            mp.setSessionId(getNullAsEmpty((String) session.getAttribute("id")));
            
            return mp;
        }
        catch (Exception e) {
            if(e instanceof AccessDeniedException) {
            	logger.info("Workspace session was closed, hence the manual also.");
            } else {
            	logger.error("in setting manual parameters ", e);
            }
        }
        return null;
    }
    
    
    protected void decideLeftArea(ManualParameters mp, HttpServletRequest req, HttpSession session, Writer out) {
    	String requestIndex = mp.getRequestIndex();
    	String sessionIndex = mp.getSessionIndex();
    	
    	// Left tab priority is the request "index", then the session "index", then a tab derived
    	// from the id.
    	if(requestIndex.equals("")) {
    		// Case 1: No left area index parameter in the request
    		if(sessionIndex.equals("")) {
    			// Case 1-A: No left area index parameter in the session either
    			Enum param = resolveId(mp.getRequestId());
    			// With no tab chosen yet, a context id opens the variables tab, and a chapter id
    			// or no id opens the TOC.
    			if(param == IdParameter.CHAPTER) {
    				session.setAttribute("index", LEFT_AREA_TOC);
    				mp.setSelectedTab(LEFT_AREA_TOC);
    			}
    			else if(param == IdParameter.CONTEXT) {
    				session.setAttribute("index", LEFT_AREA_VAR);
    				mp.setSelectedTab(LEFT_AREA_VAR);
    			}
    			else if(param == IdParameter.EMPTY) {
    				session.setAttribute("index", LEFT_AREA_TOC);
    				mp.setSelectedTab(LEFT_AREA_TOC);
    			}
    			else {
    				mp.setSelectedTab(LEFT_AREA_TOC);
    				logger.warn("An unregonized 'index' parameter in the request.");
    			}
    		} 
    		else {
    			// Case 1-B: There is a left area index parameter in the session
    			// the session state always occurs with previous value with session.setAttribute("index", TABLE-NAME)
    			if(sessionIndex.equals(LEFT_AREA_TOC)) {
    				mp.setSelectedTab(LEFT_AREA_TOC);
    			}
    			else if(sessionIndex.equals(LEFT_AREA_VAR)) {
    				mp.setSelectedTab(LEFT_AREA_VAR);
    			}
    			else if(sessionIndex.equals(LEFT_AREA_SEARCH)) {
    				mp.setSelectedTab(LEFT_AREA_SEARCH);
    				// The search tab reruns the search on every request, using sw or the stored
    				// search word.
    				makeSearch(mp, req, session, out);
    			} else {
    				mp.setSelectedTab(LEFT_AREA_TOC);
    				logger.info("An unregonized 'index' parameter in the session.");
    			}
    		}
    	} 
    	else {
    		// Case 2: There is a left area index parameter in the request
    		session.setAttribute("index", requestIndex);
    		
    		if(requestIndex.equals(LEFT_AREA_TOC)) {
    			mp.setSelectedTab(LEFT_AREA_TOC);
    		}
    		else if(requestIndex.equals(LEFT_AREA_VAR)) {
    			mp.setSelectedTab(LEFT_AREA_VAR);
    		}
    		else if(requestIndex.equals(LEFT_AREA_SEARCH)) {
    			mp.setSelectedTab(LEFT_AREA_SEARCH);
    			makeSearch(mp, req, session, out);
    		} else {
    			mp.setSelectedTab(LEFT_AREA_TOC);
    			logger.warn("An unregonized 'index' parameter in the request.");
    		}
    	}
    }
	
    
    protected void decideMainArea(ManualParameters mp, HttpSession session, Writer out) throws IOException {
    	String requestId = mp.getRequestId();
    	String sessionId = mp.getSessionId();
    	
    	// Main area priority is the request id, then the session id, then the first chapter. Only
    	// a non-empty request id is stored in the session.
    	if(!requestId.equals("")) {
    		// Case 1: There is a 'id' parameter in the request
    		Enum param = resolveId(requestId);
    		if(param == IdParameter.CHAPTER) {
    			session.setAttribute("id", requestId);
    			mp.setId(requestId);	
    		}
    		else if(param == IdParameter.CONTEXT) {
    			session.setAttribute("id", requestId);
    			mp.setId(requestId);
    		} else {
    			logger.warn("The request parameter 'id' was an empty string or otherwise malformed.");
    		}
    	} 
    	else {
    		// Case 2: No parameter 'id' in the request
    		if(sessionId.equals("")) {
    			
    			// Case 2-A: No parameter 'id' in the session
    			// Show the first manual chapter
    			session.setAttribute("id", mp.getFirstChapterId());
    			mp.setId(mp.getFirstChapterId());
    		} 
    		else {
    			// Case 2-B: There is a parameter 'id' in the session
    			if(resolveId(sessionId) == IdParameter.CHAPTER) {
    				mp.setId(sessionId);
    			}
    			else if(resolveId(sessionId) == IdParameter.CONTEXT) {
    				mp.setId(sessionId);
    			} else {
    				logger.warn("The session parameter 'id' was an empty string or otherwise malformed.");
    			}
    		}
    	}
        out.flush();
    }
    
    protected void doTheTransform(ManualParameters mp, Writer out) 
    	throws MalformedURLException, TransformerConfigurationException, TransformerException, IOException {
    	
    	// xslDir comes from getResource("xsl/"), so its string already ends with "/".
    	URL stylesheet = new URL(mp.getXslDir().toString() + "manual.xsl");
        Transformer trans = loadTransformer(stylesheet);
        
        // set the transformer parameters
        String id = mp.getId();              
        // A chapter id is split into section and header parts. A context id goes to the stylesheet
        // whole.
        if(resolveId(id) == IdParameter.CHAPTER) {
            trans.setParameter("sectionID", getSidOrHidFromId(id, "sid"));
            trans.setParameter("headerID", getSidOrHidFromId(id, "hid"));
        } else if (resolveId(id) == IdParameter.CONTEXT) {
            trans.setParameter("varContext", id);
        } else {
        	logger.error("Variable 'id' was empty or otherwise malformed.");
        }

        trans.setParameter("manualRootDir", mp.getManualRootDir());
        trans.setParameter("lang", mp.getLang());
	        
	    trans.setParameter("searchResults", mp.getSearchResults());
	    trans.setParameter("searchWord", mp.getSearchWord());
	    trans.setParameter("searchInformation", mp.getSearchInfo());
	    
	    trans.setParameter("selectedTab", mp.getSelectedTab());
	    trans.setParameter("tabNameToc", mp.getTabNameToc());
	    trans.setParameter("tabNameVar", mp.getTabNameVar());
	    trans.setParameter("tabNameSearch", mp.getTabNameSearch());
	    trans.setParameter("firstChapterId", mp.getFirstChapterId());
	
	    // manual.xsl is used as both the stylesheet and the source document.
	    transform(trans, stylesheet, out);
    }
    
    
    protected void makeSearch(ManualParameters mp, HttpServletRequest req, HttpSession session, Writer out) {
    	
    	String searchWord = ""; 
        if(req.getParameter("sw") != null) {
	    	searchWord = req.getParameter("sw");
	    	session.setAttribute("sword", searchWord);
	    } else {
	    	if(session.getAttribute("sword") != null) {
	    		searchWord = (String) session.getAttribute("sword");
	    	}
	    }
	    
	    mp.setSearchWord(searchWord);
	    
	    // Takes the decoded part after the scheme colon, e.g. "file:/srv/app/index/en/" becomes
	    // "/srv/app/index/en/". Only a file: URL yields a usable filesystem path this way.
	    String indexUrlString = this.getClass().getResource("index/" + mp.getLang() + "/").toString();
	    String indexPath = URI.create(indexUrlString).getSchemeSpecificPart();
    	SearchIndex si = new SearchIndex(indexPath, searchWord, mp.getLang()); 
    	
    	String searchResults = "";
	    String searchInformation = "";
    	try {
	        Hits hits = si.performSearch();
	     	if(hits != null) {
	     		if(hits.length() > 0) {
				  	for(int i=0;i<hits.length();i++) {
				  		// A score of 0.8734 becomes 87.
				  		float scorePercent = (hits.score(i))*100;
				  		int score = Math.round(scorePercent);
				  		// Record format is score¤¤¤xmlfile+headerid¤¤¤title, and each record ends
				  		// with ½½½. xmlfile+headerid forms a chapter id in the form resolveId
				  		// recognizes.
				  		searchResults += score+"¤¤¤"+hits.doc(i).get("xmlfile")+hits.doc(i).get("headerid")+"¤¤¤"+hits.doc(i).get("title")+"½½½";
				  	}
	     		} 
	     		else {
	     			searchInformation += getManualLabel("no_search_hits", mp.getLang());
	     		}
		    }
	     	else { /* hits == null */ 
	     		String searchInfo = ""; 
	            // A null result shows the wrong_query_syntax label only once isSet has appeared in
	            // the request or session. isSet is then kept in the session so the label keeps
	            // showing.
	            if(req.getParameter("isSet") == null && session.getAttribute("isSet") == null) {
	          		searchInfo = "";
	           	}
	          	else {
	          		session.setAttribute("isSet", "yes");
	          		searchInfo = getManualLabel("wrong_query_syntax", mp.getLang());
	           	}	         	
	           	searchInformation += searchInfo;
	        }	     		
	     	si.close();
	    } catch (IOException ioe) {
	        logger.error("in performing the search ",ioe);
	        searchResults = "";
	        searchInformation = "";
	    }
	    
	    mp.setSearchResults(searchResults);
	    mp.setSearchInfo(searchInformation);	   
    }
 
    protected String getNullAsEmpty(String value) {
    	if(value == null)
    		return "";
    	return value;
    }
    
    /**
     * In our current setting, the string must be either empty, "", or
     * start like a chapter file name or context id.
     */
    protected Enum resolveId(String id) {
    	// Without ".xml" the id is a context id. Ids starting with a known chapter file name are
    	// chapters, e.g. "orders.xml" plus a header id. An ".xml" anywhere else still means
    	// context.
    	if (id.equals("")) return IdParameter.EMPTY;
		
		if (id.indexOf(".xml") < 0) {
			return IdParameter.CONTEXT;
		} else if (
			id.startsWith("customers.xml") ||
			id.startsWith("general.xml") ||
			id.startsWith("index.xml") ||
			id.startsWith("installation.xml") ||
			id.startsWith("integration.xml") ||
			id.startsWith("introduction.xml") ||
			id.startsWith("marketing.xml") ||
			id.startsWith("orders.xml") ||
			id.startsWith("payment.xml") ||
			id.startsWith("products.xml") ||
			id.startsWith("support.xml") ||
			id.startsWith("system.xml") ||
			id.startsWith("visual.xml")) {
			return IdParameter.CHAPTER;
		} else {
			return IdParameter.CONTEXT;
		}
    }
    
    
    //
    // id is the combination of sid and hid
    //
    protected String getSidOrHidFromId(String id, String sidOrHid) {
    	String result = "";	
    	if(!sidOrHid.equals("")) {
    		// Requires id to contain ".xml". For "orders.xmlabc", i = 6, sid is "orders.xml" and
    		// hid is "abc".
    		int i = id.indexOf(".xml");  // length of section id is i + 4
	    	if(sidOrHid.equals("sid")) {
	    		return id.substring(0, i+4);
	    	}
	    	else if(sidOrHid.equals("hid")) {
	    		return id.substring(i+4);
	    	}
	    	else {
	    		// An unknown non-empty selector yields "", while an empty one throws.
	    		return result;
	    	}
    	}
    	else 
    		throw new IllegalArgumentException("sidOrHid");
    }
    

    /**
     * Three strings for the three tabs in left main area. In the
     * order of: TOC, VARIABLES and SEARCH.
     * @param lang language abbreviation
     */
    protected String[] tabNames(String lang) {
        // The order must match the indices read in getParameters: 0 TOC, 1 variables, 2 search.
        String[] table = new String[3];
        table[0] = getManualLabel("toc_text", lang);
        table[1] = getManualLabel("variables_text", lang);
        table[2] = getManualLabel("search_text", lang);
        return table;
    }
        
    /**
     * Absolute path to the manual XML file directory. This is not a
     * filesystem path since XML is loaded as a resource. The servlet
     * path Manual reflects the session language (which determines the
     * help dirs). Here, we rather make sure that we serve the
     * English version manual with default multi-language tags.
     */
    protected String getManualRootDir(HttpServletRequest req,
				      HttpServletResponse res) 
        throws ServletException, IOException, AccessDeniedException {

        String manualLang = "EN";
        return "/sse.html/help/" + manualLang + "/";
    }

    /**
     * The help facility relies on this to choose the right tags in
     * right languages.
     */
    protected String getManualLang(HttpServletRequest req,
                                   HttpServletResponse res) 
        throws ServletException, IOException, AccessDeniedException {
        return "en";
    }
    
    /**
     * Starts the transformation.
     * @param xml2HtmlXsl xslt
     * @param xmlFileName xml input
     * @param out transformation output
     */
    protected void transform(Transformer xml2HtmlXsl, URL xmlFileName, Writer out)
        throws TransformerException, IOException {
                 
        InputStream xmlStream = xmlFileName.openStream();
        try {
            Source xmlSource = new StreamSource(xmlStream);
            xmlSource.setSystemId(xmlFileName.toExternalForm());
            Result result = new StreamResult(out);
            
            xml2HtmlXsl.transform(xmlSource, result);
        } finally {
            xmlStream.close();
        }
    }
            
    /**
     * Gets the factory-made transformer, which is able to apply our
     * XSLT of interest on proper XML inputs.
     */     
    protected Transformer loadTransformer(URL xslFileName) 
        throws TransformerConfigurationException {
        
        // This sets a JVM-wide property, so every later TransformerFactory.newInstance in the
        // process, not only tryCache, gets the XSLTC implementation. The lock only serializes the
        // write.
        synchronized (TransformerFactory.class) {
            System.setProperty("javax.xml.transform.TransformerFactory",
                               "com.sun.org.apache.xalan.internal." +
                               "xsltc.trax.TransformerFactoryImpl");
        } 

        Transformer transformer = null;
        
        try {
            // Templates are cached and shared. A Transformer is not thread-safe, so each request
            // gets its own.
            Templates templates = tryCache(xslFileName);
            transformer = templates.newTransformer();
        }
        catch (Exception e) {
            throw new TransformerConfigurationException(e);
        }
        return transformer;
    }

    /**
     * Load templates from the cache or read stylesheet if not found.
     * @param xslFileName to the stylesheet
     */
    protected synchronized Templates tryCache(URL xslFileName)
        throws TransformerException, IOException {
        
        String path = xslFileName.toString();
        Templates templates = cache.get(path);
        if (templates == null) {
            TransformerFactory factory = TransformerFactory.newInstance();
            InputStream xslStream = xslFileName.openStream();
            try {
                Source xslSource = new StreamSource(xslStream);
                xslSource.setSystemId(xslFileName.toExternalForm());
                templates = factory.newTemplates(xslSource);
            } finally {
                xslStream.close();
            }
            cache.put(path, templates);
        }
        return templates;
    }
    
    /**
     * Fetches the labels in the given language.
     * @param key the key for the label
     * @param lang language
     */
    protected static final String getManualLabel(String key, String lang) {
        // ResourceBundle falls back to the default locale or the base bundle when lang has none. A
        // missing key becomes a RuntimeException.
        Locale  locale = new Locale(lang);
        String label = null;
        
        try {            
            ResourceBundle resource = 
                ResourceBundle.getBundle(
                "jalnotia.workspace.manual.web.manual", locale);
            label = resource.getString("label." + key);            
            return label;            
	} 
	catch (MissingResourceException e) {    
	    throw new RuntimeException(e);
	}
    }
    
    /**
     * The ID of the first TOC entry determines our main start page.
     * @param lang language abbreviation
     */
    protected String getFirstChapterId(String lang) {
    	// Builds the start id from the sid of the first chapter element plus the hid of the first
    	// h1. This is the same form as chapter ids. Any failure, including a toc.xml that is not a
    	// file: resource, returns "".
    	String id = "";
    	
    	try {
    		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    		URI path = this.getClass().getResource("xml/" + lang + "/toc.xml").toURI();
    		File toc = new File(path);
    		Document doc = docBuilder.parse(toc);

    		/* works only for the first level sid and h1 hid */
    		NodeList listOfChapters = doc.getElementsByTagName("chapter");
    		NodeList listOfH1s = doc.getElementsByTagName("h1");

    		Node firstChapter = listOfChapters.item(0);
    		Node firstH1 = listOfH1s.item(0);

    		/* retrieve the attribute from the nodes and values*/
    		NamedNodeMap chapterAttrs =  firstChapter.getAttributes();
    		NamedNodeMap h1Attrs = firstH1.getAttributes();

    		String sid = chapterAttrs.getNamedItem("sid").getNodeValue();
    		String hid = h1Attrs.getNamedItem("hid").getNodeValue();

    		id += sid + hid;
    	}
    	catch (Exception e) {
    		logger.error("Error in parsing the id of the first manual chapter.",e);
    	}
    	return id;
    }
}
