/*
 * Produces a set of distinct random codes of one fixed length drawn from a configured alphabet,
 * never returning a reserved word. Callers set the alphabet, word length and amount, then add
 * reserved words, then call generateCodes. Setting the alphabet or the length clears the reserved
 * words, so they must be added after both. isConfigured refuses generation unless enough distinct
 * words remain beyond the reserved ones.
 */
package jalnotia.util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RandomCodeGenerator {
	private static final Logger logger = Logger.getLogger(RandomCodeGenerator.class);
	private Set<Character> characterSet = new HashSet<Character>();
	private Set<String> reservedWords = new HashSet<String>();
	private int wordLength = 0;
	private int amount = 0;

	public RandomCodeGenerator() {
	}

	/**
	 * Transforms a given String to a Set of containg the characters of
	 * the String without duplicates.
	 * @param characterSetString the String to be transformed
	 * @return Set containing all the characters that belong the String
	 */
	private Set<Character> createCharacterSet(String characterSetString) {
		Set<Character> result = new HashSet<Character>();
		for (int i = 0; i < characterSetString.length(); i++) {
			result.add(characterSetString.charAt(i));
		}
		return result;
	}
	
	public void setCharacterSet(String characterSetString) {
		this.characterSet = createCharacterSet(characterSetString);
		// Reserved words were accepted against the previous alphabet, so they are discarded.
		this.reservedWords.clear();
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setWordLength(int length) {
		this.wordLength = length;
		this.reservedWords.clear();
	}
	
	public void addReservedWord(String word) {
		// A word of another length could never equal a generated code, so it is ignored; the
		// wordLength used is the one set at this moment.
		if (word.length() != wordLength) return;
		Set<Character> wordCharacters = createCharacterSet(word);
		if (characterSet.containsAll(wordCharacters)) this.reservedWords.add(word);
	}
	
	public Set<String> generateCodes() {
		if (!isConfigured()) {
			String msg = "Cannot generate the requested amount of unique character sequencies with the current configuration";
			logger.error(msg);
			throw new IllegalStateException(msg);
		}

		SecureRandom rand = new SecureRandom();
		Set<String> result = new HashSet<String>();
		// A copy, so generated codes can be added to block duplicates without changing the
		// configured reserved words.
		Set<String> reservedWords = new HashSet<String>(getReservedWords());
		int counter = 0;
		
		int alphabetSize = getCharacterSet().size();
		// Copied into a list so a random index can pick a character; every index is equally
		// likely, so HashSet order does not matter.
		List<Character> characterList = new ArrayList<Character>();
		for (Character character : getCharacterSet()) {
			characterList.add(character);
		}
		
		// Runs until amount new codes are found; as the possible words fill up, more draws collide
		// and are retried.
		while (counter < getAmount()) {
			StringBuilder word = new StringBuilder();
			
			for (int i = 0; i < getWordLength(); i++) {
				word.append(characterList.get(rand.nextInt(alphabetSize)));
			}
			
			if (!reservedWords.contains(word.toString())) {
				counter++;
				result.add(word.toString());
				reservedWords.add(word.toString());
			}
			
		}
		
		return result;
	}
	
	private Set<Character> getCharacterSet() {
		return Collections.unmodifiableSet(characterSet);
	}

	/**
	 * Sorted so the result does not depend on HashSet order; for input "baab" this returns "ab".
	 */
	public String getCharacterSetString() {
		List<Character> characters = new ArrayList<Character>(getCharacterSet());
		Collections.sort(characters);
		StringBuffer result = new StringBuffer();
		for (Character symbol : characters) {
			result.append(symbol);
		}
		
		return result.toString();
	}
	
	public int getAmount() {
		return amount;
	}

	private Set<String> getReservedWords() {
		return Collections.unmodifiableSet(reservedWords);
	}

	public int getWordLength() {
		return wordLength;
	}
	
	public boolean isConfigured() {
		if (getAmount() <= 0 || getWordLength() <= 0 || getCharacterSet().size() == 0) return false;
		double alphabetSize = new Integer(getCharacterSet().size()).doubleValue();
		double wordLength = new Integer(getWordLength()).doubleValue();
		// For example, 2 characters and length 3 give 8 possible words; with 2 reserved, at most 6
		// codes may be requested.
		return Math.pow(alphabetSize, wordLength) - this.reservedWords.size() >= getAmount();
	}
}
