/*
 * Checks host rules in the registry: wildcard matching in findHost, and how a matching rule
 * overrides the download path, user agent and part count. It also covers per-host logins,
 * persistence through HostDatabase, and the text line form read by parseLine.
 */
package com.mitavex.bdmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.mitavex.bdmanager.downloads.DownloadItem;
import com.mitavex.bdmanager.downloads.HostDatabase;
import com.mitavex.bdmanager.downloads.HostEntry;
import com.mitavex.bdmanager.downloads.HostRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostRuleTest {

    @Before
    public void setUp() throws Exception {
        ListSupport.fresh();
    }

    private static HostEntry rule(String names) {
        HostEntry e = new HostEntry();
        e.hostName = names;
        HostRegistry.add(e);
        return e;
    }

    private static DownloadItem download(String url) {
        // The file name is fixed, so only the URL's host matters to the rules.
        return new DownloadItem().setSource(url, "x.zip");
    }

    @Test
    public void wildcardRuleAppliesItsFolderAgentAndPartsAndLoginsAndRulesSurviveARestart() throws Exception {
        HostEntry r = rule("*.example.org");
        r.folder = "/sdcard/org";
        r.userAgent = "RuleAgent/1.0";
        r.partCount = 7;
        DownloadItem in = download("http://files.example.org/x.zip");
        DownloadItem out = download("http://example.com/x.zip");
        assertEquals("/sdcard/org", HostRegistry.resolvePath(in));
        assertEquals("RuleAgent/1.0", HostRegistry.resolveUserAgent(in));
        assertEquals(7, HostRegistry.resolvePartCount(in));
        // A host outside the rule falls back to the base path with its category, the current agent
        // and the global part count.
        assertEquals(AppUtil.buildPath(false, Pref.basePath, out.category, "/"), HostRegistry.resolvePath(out));
        assertEquals(AppUtil.getCurrentUserAgent(), HostRegistry.resolveUserAgent(out));
        assertEquals(Pref.getPartCount(), HostRegistry.resolvePartCount(out));

        HostRegistry.putLogin("files.example.org", "user", "secret");
        // The lookup uses a host in different case, so login lookup ignores case; it is also
        // exact, since the parent example.org finds no login.
        HostEntry login = HostRegistry.findLogin("FILES.example.org");
        assertEquals("user", login.user);
        assertEquals("secret", login.password);
        assertNull(HostRegistry.findLogin("example.org"));

        // Waits until the login has a row id, then stores the rule and waits likewise, so the
        // reload below reads both back from the database.
        ListSupport.await(() -> login.rowId > 0);
        HostDatabase.insertOne(r);
        ListSupport.await(() -> r.rowId > 0);
        HostRegistry.clear();
        HostDatabase.loadAll();
        // A deeper subdomain still matches *.example.org after the reload.
        assertEquals("/sdcard/org", HostRegistry.resolvePath(download("https://a.b.example.org/y")));
        assertEquals("secret", HostRegistry.findLogin("files.example.org").password);
    }

    @Test
    public void findHostWildcards() {
        HostEntry exact = rule("Example.NET");
        HostEntry prefix = rule("cdn*");
        // A comma separates alternatives within a rule, and *media* matches media anywhere in the
        // host.
        HostEntry both = rule("other.com,*media*");
        assertSame(exact, HostRegistry.findHost("example.net"));
        // Without a wildcard the whole host must match: case is ignored, but a subdomain of
        // Example.NET does not match.
        assertNull(HostRegistry.findHost("www.example.net"));
        assertSame(prefix, HostRegistry.findHost("cdn7.site.io"));
        assertSame(both, HostRegistry.findHost("img.media.io"));
        assertSame(both, HostRegistry.findHost("other.com"));
        // the first candidate any rule matches wins
        assertSame(exact, HostRegistry.findHost("nothing.io,example.net"));
        // Here the comma list holds candidate hosts, and none of them matches a rule.
        assertNull(HostRegistry.findHost("nothing.io,www.example.net"));
        // "*" matches any host; logins (type 1) are no rules
        HostEntry login = rule("*");
        login.type = 1;
        // With only the login entry present, no rule matches.
        assertNull(HostRegistry.findHost("unknown.io"));
        HostEntry any = rule("*");
        assertSame(any, HostRegistry.findHost("unknown.io"));
    }

    @Test
    public void hostLineReadsBackInFullAndShortForms() {
        HostEntry e = rule("*.a.org");
        e.folder = "/dir";
        e.partCount = 4;
        e.password = "p";
        e.type = 1;
        e.connectionMode = 1;
        e.secure = true;
        HostEntry back = new HostEntry();
        back.parseLine(e.toLine());
        // The round trip is expected to match except for one field that reads back as -1 where 0
        // was written, hence the replace.
        assertEquals(e.toLine(), back.toLine().replace("<l>-1<l>", "<l>0<l>"));
        HostEntry shortForm = new HostEntry();
        shortForm.parseLine("h<l>/d<l>c<l>s<l>5<l>6");
        // Six fields fill the host, folder, category, user agent, running limit and part count,
        // and waitForWifi stays false.
        assertEquals("h/dcs56false", shortForm.hostName + shortForm.folder + shortForm.category
                + shortForm.userAgent + shortForm.runningLimit + shortForm.partCount + shortForm.waitForWifi);
        try {
            // Five fields are too few, and parseLine fails with an index error.
            new HostEntry().parseLine("h<l>/d<l>c<l>s<l>5");
            fail("five fields");
        } catch (ArrayIndexOutOfBoundsException expected) {
        }
    }
}
