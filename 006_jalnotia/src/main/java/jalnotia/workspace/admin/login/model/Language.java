package jalnotia.workspace.admin.login.model;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/** 
 * Represents a supported language.
 */
public class Language {

	public static final Language DEFAULT;

	/** 
	 * Default language code according to ISO 639 with some modifications.
	 * @see <a href="http://www.loc.gov/standards/iso639-2/englangn.html">ISO 639</a>
	 */
	private static final String defaultLanguageCode = "en";

	/**
	 * Supported languages.
	 */
	private static final List languages;

	private static final Logger logger = Logger.getLogger(Language.class);

	/**
	 * Country code according to ISO 639 with some modifications.
	 * @see <a href="http://www.loc.gov/standards/iso639-2/englangn.html">ISO 639</a>
	 */
	private String countryCode;

	/** 
	 * Language code according to ISO 639 with some modifications.
	 * @see <a href="http://www.loc.gov/standards/iso639-2/englangn.html">ISO 639</a>
	 */
	private String languageCode;
	
	/**
	 * Native name of the language.
	 */
	private String name;

	/**
	 * Initializes the list with supported languages.
	 */
	static {
		languages = new LinkedList();
		languages.add(new Language("de","de","Deutsch"));
		languages.add(new Language("ee","et","Eesti"));
		languages.add(new Language("en","en","English")); // default
		languages.add(new Language("es","es","Espa\u00F1ol"));
		languages.add(new Language("fr","fr","Fran\u00E7ais"));
		languages.add(new Language("nl","nl","Nederlands"));
		languages.add(new Language("ru","ru","Russian"));
		languages.add(new Language("fi","fi","Suomi"));
		languages.add(new Language("se","sv","Sverige"));
		languages.add(new Language("vn","vi","Vietnamese"));
		DEFAULT = getLanguageByCountryCode(defaultLanguageCode);
	}

	private Language(String country, String language, String name) {
		this.setCountryCode(country);
		this.setLanguageCode(language);
		this.setName(name);
	}

	public boolean equals(Object o) {
		if(o==null) {
			return false;
		}
		if(!(o instanceof Language)) {
			return false;
		}
		Language lang = (Language)o;
		if(!this.countryCode.equals(lang.countryCode)) {
			return false;
		}
		if(!this.name.equals(lang.name)) {
			return false;
		}
		return true;
	}

	/**
	 * @return country code according to ISO 639
	 * @see <a href="http://www.loc.gov/standards/iso639-2/englangn.html">ISO 639</a>
	 */
	public String getCountryCode() {
		return this.countryCode;
	}

	/**
	 * Returns a language whose country code matches with the given country code. If
	 * there is no such language, null is returned.
	 * @param country not null
	 * @return language or null
	 * @exception NullPointerException if the argument is null
	 */
	public static Language getLanguageByCountryCode(String country) {
		// We require the argument to be non-null
		if(country==null) {
			String msg = "The given country code cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		// Find the language from the list of supported languages
		Language language = null;
		for(Iterator i=getLanguages().iterator();i.hasNext();) {
			Language lang = (Language)i.next();
			if(lang.getCountryCode().equals(country)) {
				language = lang;
				break;			
			}
		}
		return language;
	}
	
	/**
	 * Returns a language whose language code matches with the given language code. If
	 * there is no such language, null is returned.
	 * @param code not null
	 * @return language or null
	 * @exception NullPointerException if the argument is null
	 */
	public static Language getLanguageByLanguageCode(String code) {
		// We require the argument to be non-null
		if(code==null) {
			String msg = "The given language code cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		// Find the language from the list of supported languages
		Language language = null;
		for(Iterator i=getLanguages().iterator();i.hasNext();) {
			Language lang = (Language)i.next();
			if(lang.getLanguageCode().equals(code)) {
				language = lang;
				break;			
			}
		}
		return language;
	}

	/**
	 * Returns the locale corresponding to the given country code. If there is no locale
	 * for the country code, then the locale corresponding to the default country code is
	 * returned.
	 * @param country not null
	 * @return locale not null
	 * @exception NullPointerException if the argument is null
	 */
	public static Locale getLocale(String country) {
		// We require the argument to be non-null
		if(country==null) {
			String msg = "The given country code cannot be null";
			logger.error(msg);
			throw new NullPointerException(msg);
		}
		// Find the language corresponding to the country
		Language language = getLanguageByCountryCode(country);
		if(language==null) {
			language = DEFAULT;
		}
		// Return the corresponding locale
		Locale locale = new Locale(language.getLanguageCode(),language.getCountryCode().toUpperCase());
		return locale;
	}

	/**
	 * @return language code according to ISO 639
	 * @see <a href="http://www.loc.gov/standards/iso639-2/englangn.html">ISO 639</a>
	 */
	public String getLanguageCode() {
		return this.languageCode;
	}

	/**
	 * @return an unmodifiable list of supported languages
	 */
	public static List<Language> getLanguages() {
		// Return an unmodifiable list
		return Collections.unmodifiableList(languages);
	}

	/**
	 * @return native name of the language
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		int prime = 37;
		int hash = 17;
		hash = hash*prime + this.countryCode.hashCode();
		hash = hash*prime + this.name.hashCode();
		return hash;
	}

	/**
	 * @return whether the language is the default language
	 */
	public boolean isDefault() {
		return (this==DEFAULT);
	}

	/** 
	 * Sets the country code according to ISO 639.
	 * @param country not null
	 */
	private void setCountryCode(String country) {
		this.countryCode = country;
	}
	
	/** 
	 * Sets the language code according to ISO 639.
	 * @param language not null
	 */
	private void setLanguageCode(String language) {
		this.languageCode = language;
	}

	/** 
	 * Sets the name of the language.
	 * @param name not null
	 */
	private void setName(String name) {
		this.name = name;
	}
	
}
