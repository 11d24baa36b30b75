package com.ralvavan.debugtools;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Localized strings for DebugMail
 */
public class DebugMailStrings {
	
    private static DebugMailStrings instance = null;
	private Map<String, String> frenchStrings;
	private Map<String, String> englishStrings;
	private String language;
	
    /**
     * Private constructor to enforce singleton pattern.
     */
	private DebugMailStrings() {
		
		// Only the default locale is checked, once, when the instance is built; any other locale
		// falls back to English, and later locale changes are not seen.
		if(Locale.getDefault().equals(Locale.FRANCE) || Locale.getDefault().equals(Locale.FRENCH)){
			language = "FR";
		}
		else {
			language = "EN";
		}
		
		initStrings();
	}
	
    /**
     * Returns a singleton instance of DebugMailStrings
     * @return singleton instance of DebugMailStrings
     */
    public static synchronized DebugMailStrings getInstance() {
        // Synchronized, so concurrent first calls cannot build two instances.
        if (instance == null) {
            instance = new DebugMailStrings();
        }
        return instance;
    }
	
	/**
	 * Instanciates localized Strings
	 */
	private void initStrings(){
		frenchStrings = new HashMap<String, String>();
		// The -appName- placeholder is left in place here; callers have to substitute it.
		frenchStrings.put("debugtools_mail_subject", "Rapport d'Erreur, -appName- Android");
		frenchStrings.put("debugtools_mail_header", "Une erreur est survenue lors de votre dernière utilisation de -appName-, cliquez sur 'Envoyer' pour nous permettre de corriger cette erreur.");
		
		englishStrings = new HashMap<String, String>();
		englishStrings.put("debugtools_mail_subject", "Error Report, -appName- Android");
		englishStrings.put("debugtools_mail_header", "An error occured in your last session with -appName-, please click 'Send' to help us fixing this problem.");
		
	}
		
	/**
	 * Returns the localized String for a given field
	 * @param key name of the String
	 * @return localized version of the String
	 */
	public String getString(String key){
		// Returns null for a key missing from the selected language map.
		String value = "";
		if(language.equals("FR"))
			value = frenchStrings.get(key);
		else if(language.equals("EN"))
			value = englishStrings.get(key);
		return value;
	}
	
}
