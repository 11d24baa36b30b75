/*
 * Checks that DebugMailStrings picks French for a French default locale and English otherwise.
 * fresh sets the locale and clears the singleton so that getInstance builds its strings again for
 * that locale.
 */
package com.ralvavan.debugtools;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Locale;

public class DebugMailStringsTest {

    /**
     * Captured when the test instance is made, and put back after each test, because the default
     * locale is shared by the whole JVM.
     */
    private final Locale saved = Locale.getDefault();

    private static DebugMailStrings fresh(Locale locale) throws Exception {
        Locale.setDefault(locale);
        Field instance = DebugMailStrings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DebugMailStrings.getInstance();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void frenchLocalesGetFrenchAndOthersEnglish() throws Exception {
        assertEquals("Rapport d'Erreur, -appName- Android", fresh(Locale.FRANCE).getString("debugtools_mail_subject"));
        assertEquals("Error Report, -appName- Android", fresh(Locale.GERMANY).getString("debugtools_mail_subject"));
    }
}
