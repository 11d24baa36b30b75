/*
 * Stand-in for the AT Internet (Xiti) statistics service: an analytics service is not rebuilt.
 * It keeps the hit addresses it is given, newest last, instead of sending them.
 */
package xiti;

import java.util.ArrayList;
import java.util.List;

public class XitiHitSender {

    private static final List<String> HITS = new ArrayList<String>();

    public static synchronized void send(String hitUrl) {
        HITS.add(hitUrl);
    }

    public static synchronized List<String> getHits() {
        return new ArrayList<String>(HITS);
    }
}
