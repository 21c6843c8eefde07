package jalnotia.workspace.manual.web;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

/**
 * Searches the manual index that BuildIndex writes for one language. The query is parsed with
 * the analyzer the index was built with ("fi": Finnish stemming and stop words, else
 * StandardAnalyzer) over the chapter fields title and text.
 */
public class SearchIndex {
    private static Logger logger = Logger.getLogger(SearchIndex.class);
    private static final String[] FIELDS = { "title", "text" };

    private String indexPath;
    private String searchWord;
    private String lang;
    private IndexSearcher searcher;

    public SearchIndex(String indexPath, String searchWord, String lang) {
        this.indexPath = indexPath;
        this.searchWord = searchWord;
        this.lang = lang;
    }

    /**
     * Returns the hits, best first, or null when the search word is no valid query (an empty
     * one included). The searcher stays open, since the hits read their documents through it:
     * close it with close once the hits are read.
     */
    public Hits performSearch() throws IOException {
        Analyzer analyzer;
        if ("fi".equals(lang)) {
            analyzer = new SnowballAnalyzer("Finnish", BuildIndex.FINNISH_STOP_WORDS);
        } else {
            analyzer = new StandardAnalyzer();
        }
        Query query;
        try {
            query = new MultiFieldQueryParser(FIELDS, analyzer).parse(searchWord);
        } catch (ParseException pe) {
            logger.debug("unparsable search word " + searchWord, pe);
            return null;
        }
        searcher = new IndexSearcher(indexPath);
        return searcher.search(query);
    }

    /** Closes the searcher of performSearch, and with it the index files it holds open. */
    public void close() throws IOException {
        if (searcher != null) {
            searcher.close();
        }
    }
}
