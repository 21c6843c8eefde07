package jalnotia.workspace.question.domain.question;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import jalnotia.workspace.question.domain.QuestionSetting;

/**
 * Country question.
 */
public class CountryQuestion extends SelectInputQuestion {
	private static final Logger logger = Logger.getLogger(CountryQuestion.class);
	public static final String NAME = "country";
	public static final Long TYPE_ID = Long.valueOf(4L);
	
	protected CountryQuestion() {
	}
	
	public CountryQuestion(String label) {
		super(label);
	}
	
	/**
	 * Moves a country in the country options list one step towards the start
	 * of the list.
	 * @param key unique key in the options list
	 */
	public void moveOptionUp(String key) {
		Map<String, String> newCountries = new LinkedHashMap<String, String>();
		Map<String, String> countries =	getOptions();
		
		String removedKey = null;
		// An unknown key, or the first key, leaves the order unchanged. For example, moving B in
		// A,B,C builds {A}, then {A,B}, then re-adds A to get {B,A}, and finally {B,A,C}.
		if (countries.containsKey(key)) {
			// The LinkedHashMap's insertion order is the resulting option order.
			for (String country : countries.keySet()) {
				// Add countries iteratively to list
				newCountries.put(country, countries.get(country));
				
				// Check if needs to swap this one with the previous one
				if (removedKey != null && country.equals(key)) {
					// Yes, it's the same we're looking now
					// Remove the first one
					String removedCountry = newCountries.remove(removedKey);
					
					// Add it again at the end so it comes after the moved one
					newCountries.put(removedKey, removedCountry);
				}
				removedKey = country;
			}
			setOptions(newCountries);
		}
	}
	
	/**
	 * Moves a country in the country options list one step towards the end
	 * of the list.
	 * @param key unique key in the options list
	 */
	public void moveOptionDown(String key) {
		Map<String, String> newCountries = new LinkedHashMap<String, String>();
		Map<String, String> countries =	getOptions();

		String removedCountry = null;
		
		// An unknown key leaves the options untouched. For example, moving B in A,B,C builds {A},
		// then removes B, then adds C and B after it to get {A,C,B}.
		if (countries.containsKey(key)) {
			for (String country : countries.keySet()) {
				// Add countries iteratively to list
				newCountries.put(country, countries.get(country));
				
				if (removedCountry != null) {
					// Found the key from the previous iteration to be moved

					// Add the previously jumped option after this one
					newCountries.put(key, removedCountry);
					
					// Go ahead
					removedCountry = null;
				}
				
				if (country.equals(key)) {
					removedCountry = newCountries.remove(country);
				}
			}
			
			// The last option cannot move further, so put it back
			if (removedCountry != null) {
				newCountries.put(key, removedCountry);
			}
			setOptions(newCountries);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see jalnotia.workspace.question.domain.Question#createDefaultSettings()
	 */
	@Override
	protected Set<QuestionSetting> createDefaultSettings() {
		Set<QuestionSetting> defaultSettings = 
			super.createDefaultSettings();
		defaultSettings.add(new QuestionSetting("selectValues", 
				new HashMap<String, String>()));
		return defaultSettings;
	}
	
	@Override
	public String getName() {
		return NAME;
	}
	
	@Override
	public Long getTypeId() {
		return TYPE_ID;
	}

	@Override
	public boolean isCustomer() {
		return true;
	}
	
	@Override
	public boolean isOrder() {
		return true;
	}
	
	@Override
	public boolean isUsedInMatching() {
		return true;
	}
	
	@Override
	public void setTypeId(Long typeId) {
		if (!typeId.equals(TYPE_ID)) {
			String msg = "Illegal value for the typeId: " + typeId;
			logger.error(msg);
			throw new IllegalArgumentException(msg);
		}
	}
}
