/*
 * Per-request holder for the manual servlet's settings. StandAloneManual.getParameters creates one
 * and fills the root dir, language, tab labels, resource URLs, first chapter id, empty search
 * defaults and the index and id values. decideLeftArea then sets selectedTab, and for the search
 * tab makeSearch fills the search fields; decideMainArea sets id. doTheTransform reads them all as
 * XSLT parameters, so these steps must run before it. Every getter returns null until its setter
 * runs.
 */
package jalnotia.workspace.manual.web;

import java.net.URL;

public class ManualParameters {
	private String manualRootDir;
	private String lang;
	/**
	 * doTheTransform appends "manual.xsl" to the text of xslDir, so this URL must end with a
	 * slash.
	 */
	private URL xslDir;
	private URL xmlDir;
	/**
	 * Chapter sid followed directly by the h1 hid from toc.xml; it is empty if parsing failed.
	 */
	private String firstChapterId;
	private String tabNameToc;
	private String tabNameVar;
	private String tabNameSearch;
	
	/**
	 * One of "toc", "var" or "search".
	 */
	private String selectedTab;
	
	private String searchWord;
	/**
	 * Each hit is score¤¤¤file plus header id¤¤¤title, ended by ½½½.
	 */
	private String searchResults;
	private String searchInfo;
	
	/* index and id parameters */
	private String requestIndex;
	/**
	 * getParameters turns null into an empty string for all four.
	 */
	private String requestId;
	private String sessionIndex;
	private String sessionId;
	
	/**
	 * Stays null when decideMainArea rejects the id.
	 */
	private String id;
	
	public String getFirstChapterId() {
		return firstChapterId;
	}
	public void setFirstChapterId(String firstChapterId) {
		this.firstChapterId = firstChapterId;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public String getManualRootDir() {
		return manualRootDir;
	}
	public void setManualRootDir(String manualRootDir) {
		this.manualRootDir = manualRootDir;
	}
	public String getRequestId() {
		return requestId;
	}
	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
	public String getRequestIndex() {
		return requestIndex;
	}
	public void setRequestIndex(String requestIndex) {
		this.requestIndex = requestIndex;
	}
	public String getSearchInfo() {
		return searchInfo;
	}
	public void setSearchInfo(String searchInfo) {
		this.searchInfo = searchInfo;
	}
	public String getSearchResults() {
		return searchResults;
	}
	public void setSearchResults(String searchResults) {
		this.searchResults = searchResults;
	}
	public String getSearchWord() {
		return searchWord;
	}
	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}
	public String getSessionId() {
		return sessionId;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	public String getSessionIndex() {
		return sessionIndex;
	}
	public void setSessionIndex(String sessionIndex) {
		this.sessionIndex = sessionIndex;
	}
	public String getTabNameSearch() {
		return tabNameSearch;
	}
	public void setTabNameSearch(String tabNameSearch) {
		this.tabNameSearch = tabNameSearch;
	}
	public String getTabNameToc() {
		return tabNameToc;
	}
	public void setTabNameToc(String tabNameToc) {
		this.tabNameToc = tabNameToc;
	}
	public String getTabNameVar() {
		return tabNameVar;
	}
	public void setTabNameVar(String tabNameVar) {
		this.tabNameVar = tabNameVar;
	}
	public URL getXmlDir() {
		return xmlDir;
	}
	public void setXmlDir(URL xmlDir) {
		this.xmlDir = xmlDir;
	}
	public URL getXslDir() {
		return xslDir;
	}
	public void setXslDir(URL xslDir) {
		this.xslDir = xslDir;
	}
	public String getSelectedTab() {
		return selectedTab;
	}
	public void setSelectedTab(String selectedTab) {
		this.selectedTab = selectedTab;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
