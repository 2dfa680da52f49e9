/*
 * Keeps an in-memory list of host entries behind a lock and uses it to work out the settings for
 * each download. Entries of type 0 are host rules that are matched against the domain of a
 * download URL. Entries of type 1 hold a user and password for a host. Most resolvers fall back in
 * the same order: the download's own value, then a matching host rule, then the global Pref value.
 * Lookups run over snapshot copies, so they do not hold the lock while they match, and putLogin
 * also saves its changes through HostDatabase.
 */
package com.mitavex.bdmanager.downloads;

import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Random;

public final class HostRegistry {
    /**
     * Shared registry list, and every access synchronizes on it. Each entry's position field
     * mirrors its index here, and reindex restores that after each change.
     */
    private static ArrayList<HostEntry> hosts = new ArrayList<>();

    public static ArrayList<HostEntry> copyHosts() {
        ArrayList<HostEntry> copy;
        synchronized (hosts) {
            // ArrayList.clone gives a new list that holds the same entry objects. Later adds or
            // removes do not affect the copy, but changes to an entry's fields show up in both.
            copy = (ArrayList) hosts.clone();
        }
        return copy;
    }

    /**
     * Filters a snapshot, so callers can loop over it while the registry changes. Null slots are
     * skipped.
     */
    public static ArrayList<HostEntry> findByType(int type) {
        ArrayList<HostEntry> result = new ArrayList<>();
        for (HostEntry entry : copyHosts()) {
            if (entry != null && entry.type == type) {
                result.add(entry);
            }
        }
        return result;
    }

    public static void clear() {
        synchronized (hosts) {
            hosts.clear();
        }
    }

    /**
     * Keeps each entry's position equal to its list index; every mutator calls it while still
     * holding the lock.
     */
    private static void reindex() {
        synchronized (hosts) {
            for (int i = 0; i < hosts.size(); i++) {
                hosts.get(i).position = i;
            }
        }
    }

    /**
     * Matches with equals and returns -1 when the entry is absent.
     */
    public static int indexOf(HostEntry entry) {
        int index;
        synchronized (hosts) {
            index = hosts.indexOf(entry);
        }
        return index;
    }

    /**
     * Duplicates are allowed and appended in order. Since findHost returns the first match,
     * earlier entries take priority.
     */
    public static void addAll(ArrayList<HostEntry> entries) {
        synchronized (hosts) {
            hosts.addAll(entries);
            reindex();
        }
    }

    public static void add(HostEntry entry) {
        synchronized (hosts) {
            hosts.add(entry);
            reindex();
        }
    }

    public static void remove(HostEntry entry) {
        synchronized (hosts) {
            // Only the first equal entry is removed. Removing an absent entry still reindexes,
            // which does no harm.
            hosts.remove(entry);
            reindex();
        }
    }

    /**
     * Candidates are tried in the order given, each against every rule entry (type 0) in registry
     * order, and the first hit wins; null if nothing matches.
     */
    public static HostEntry findHost(String str) {
        // The input may list several candidate names separated by commas. Each one is checked
        // against all rules before the next candidate is tried.
        String[] hostNames = str.split(",");
        for (String hostName : hostNames) {
            for (HostEntry host : findByType(0)) {
                if (host != null) {
                    String[] allowedTypes = host.hostName.split(",");
                    for (String type : allowedTypes) {
                        // a leading or trailing "*" acts as a wildcard
                        boolean prefix = type.startsWith("*");
                        boolean suffix = type.endsWith("*");
                        String name = type.replace("*", "");
                        // Example: with the rule "*cdn*,files" and candidate "img.cdn.net", the
                        // first part has both wildcards and name "cdn", so contains matches. The
                        // candidate "FILES" matches the second part through the case-insensitive
                        // compare. Only that exact compare ignores case, while the wildcard tests
                        // are case-sensitive. A bare "*" leaves an empty name, and that matches
                        // any candidate.
                        if ((prefix && suffix && hostName.contains(name))
                                || (prefix && hostName.endsWith(name))
                                || (suffix && hostName.startsWith(name))
                                || hostName.compareToIgnoreCase(name) == 0) {
                            return host;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Order of choice: the download's own path, then the folder of a matching host, then
     * Pref.defaultPath, then a path built from the base path and category. An explicit path is cut
     * at its last "/", so "/sd/dl/a.zip" gives "/sd/dl". A path with no "/" makes substring(0, -1)
     * throw StringIndexOutOfBoundsException.
     */
    public static String resolvePath(DownloadItem download) {
        if (download.path.length() != 0)
            return download.path.substring(0, download.path.lastIndexOf("/"));
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            if (found == null) {
                if (Pref.defaultPath.length() != 0)
                    return Pref.defaultPath;
                else {
                    return AppUtil.buildPath(resolveFolderPerCategory(download), Pref.basePath, download.category, "/");
                }
            } else {
                return found.folder;
            }
        }
    }

    // folderPerCategory holds "true" (length 4) or "false"; when empty it is filled from the preference
    private static boolean resolveFolderPerCategory(DownloadItem download) {
        boolean autoValue;
        // Length 4 is read as true, and any longer value as false. Lengths 1 to 3 are overwritten
        // from the preference, just like an empty value. This writes into the download, so after
        // the first call the stored choice is fixed.
        if (download.folderPerCategory.length() == 4) {
            autoValue = true;
        } else if (download.folderPerCategory.length() >= 4) {
            autoValue = false;
        } else {
            download.folderPerCategory = (Pref.folderPerCategory) ? "true" : "false";
            autoValue = Pref.folderPerCategory;
        }

        return autoValue;
    }

    public static String resolveUserAgent(DownloadItem download) {
        // A URL that contains this fixed site always gets a fixed agent, ahead of the download's
        // own agent.
        if (download.url.contains("dimonvideo.ru")) {
            return "DVGet";
        } else if (download.userAgent.length() != 0) {
            return download.userAgent;
        } else {
            String domain = AppUtil.getDomain(download.url);
            // Pooled hosts with agent choice 0 get a new random pick on every call, so two calls
            // for the same download can return different agents.
            if (AppUtil.isPoolHost(domain) && Pref.getAgentChoice() == 0) {
                String[] agents = AppUtil.getUserAgents();
                // nextInt(5) + 1 picks an index from 1 to 5, so entry 0 is never chosen and the
                // agent array needs at least six entries.
                return agents[new Random().nextInt(5) + 1];
            } else {
                HostEntry found = findHost(domain);
                if (found != null) {
                    return found.userAgent;
                } else {
                    // The current user agent is set lazily to the first one the first time a
                    // download has no matching host.
                    if (AppUtil.currentUserAgent == null) {
                        AppUtil.currentUserAgent = AppUtil.getUserAgents()[0];
                    }
                    return AppUtil.getCurrentUserAgent();
                }
            }
        }
    }

    /**
     * A runningLimit of zero on the download means it is unset. A matching host's value is
     * returned even if it is zero.
     */
    public static int resolveRunningLimit(DownloadItem download) {
        if (download.runningLimit != 0)
            return download.runningLimit;
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.runningLimit : Pref.getTimeout();
        }
    }

    /**
     * Example: when the download's partCount is 0 and the matching host has 4, the result is 4.
     * When no host matches, Pref.getPartCount() is used.
     */
    public static int resolvePartCount(DownloadItem download) {
        if (download.partCount != 0) {
            return download.partCount;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.partCount : Pref.getPartCount();
        }
    }

    public static int resolveSpeedLimit(DownloadItem download) {
        if (download.speedLimit != 0) {
            return download.speedLimit;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            // A host's speed limit is used only when non-zero, unlike the running limit and part
            // count, where a host value of zero is still returned.
            return (found != null && found.speedLimit != 0) ? found.speedLimit : Pref.getSpeedLimit();
        }
    }

    /**
     * The query is lowercased, then compared exactly against the stored type 1 host names. The
     * first match is returned, or null if none match.
     */
    public static HostEntry findLogin(String host) {
        String name = host.toLowerCase();
        for (HostEntry entry : findByType(1)) {
            if (entry != null && entry.hostName.equals(name)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * An entry named host is updated in place and the whole table saved
     * asynchronously; otherwise a type 1 entry is added to memory before it is stored.
     */
    public static void putLogin(String host, String user, String password) {
        // Here host is compared as given, without lowercasing.
        for (HostEntry entry : findByType(1)) {
            if (entry != null && entry.hostName.equals(host)) {
                entry.user = user;
                entry.password = password;
                HostDatabase.updateAllAsync();
                return;
            }
        }

        HostEntry entry = new HostEntry();
        entry.type = 1;
        entry.hostName = host;
        entry.user = user;
        entry.password = password;
        // The entry is added to memory before the insert, so findLogin sees it right away.
        HostRegistry.add(entry);
        HostDatabase.insertOne(entry);
    }

    public static String resolveDirectory(DownloadItem download) {
        if (download.treeUri.length() != 0)
            return download.treeUri;
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            // An explicit tree URI on the download wins. Otherwise the matching host's treeUri is
            // used, or, with no match, a directory built from the preference root and the
            // category.
            return (found == null) ? AppUtil.buildDirectory(resolveFolderPerCategory(download), Pref.getDirectoryRoot(), download.category, "/") :
                    found.treeUri;
        }
    }

    /**
     * The download's ownOptions flag chooses its own options over the global preferences; the same
     * holds for the methods below.
     */
    public static boolean isOpenWhenDone(DownloadItem download) {
        return (download.ownOptions) ? download.openWhenDone : Pref.openWhenDone;
    }

    public static boolean isRemoveWhenDone(DownloadItem download) {
        return (download.ownOptions) ? download.removeWhenDone : Pref.removeWhenDone;
    }

    public static boolean isClearFlagC(DownloadItem download) {
        return (download.ownOptions) ? download.clearFlagC  : Pref.clearFlagC;
    }

    public static boolean isPauseOffWifi(DownloadItem download) {
        return (download.ownOptions) ? download.pauseOffWifi : Pref.pauseOffWifi;
    }

    public static boolean isNotifyWhenDone(DownloadItem download) {
        return (download.ownOptions) ? download.notifyWhenDone : Pref.notifyWhenDone;
    }

    public static boolean isRetryFailed(DownloadItem download) {
        return (download.ownOptions) ? download.retryFailed : Pref.retryFailed;
    }

    public static int resolveConnectionMode(DownloadItem download) {
        // When ownHostOptions is set the download's own value wins, otherwise the matching host's
        // value or the preference.
        if (download.ownHostOptions) {
            return download.connectionMode;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.connectionMode : Pref.getConnectionMode();
        }
    }

    public static boolean resolveWaitForWifi(DownloadItem download) {
        if (download.ownHostOptions) {
            return download.waitForWifi;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.waitForWifi : Pref.waitForWifi;
        }
    }

    public static boolean resolveSecure(DownloadItem download) {
        if (download.ownHostOptions) {
            return download.secure;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.secure : Pref.secure;
        }
    }

    public static String resolveAgent(DownloadItem download) {
        // The ownExtraOptions flag chooses the download's own value over the preference for this and the
        // following options.
        return (download.ownExtraOptions) ? download.headers : Pref.userAgent;
    }

    /**
     * When ownExtraOptions is set, the referer comes from the download's auth field, not a field
     * named for the referer.
     */
    public static String resolveReferer(DownloadItem download) {
        return (download.ownExtraOptions) ? download.auth : Pref.referer;
    }

    public static boolean isClearFlagB(DownloadItem download) {
        return (download.ownExtraOptions) ? download.clearFlagB : Pref.clearFlagB;
    }

    public static boolean isClearFlagA(DownloadItem download) {
        return (download.ownExtraOptions) ? download.clearFlagA : Pref.clearFlagA;
    }

    public static boolean isMultiThread(DownloadItem download) {
        return (download.ownExtraOptions) ? download.multiThread : Pref.multiThread;
    }

    /**
     * Like the other ownExtraOptions getters, this reads the global preference each time it is
     * called, so a later preference change affects downloads without their own options.
     */
    public static boolean isCheckHash(DownloadItem download) {
        return (download.ownExtraOptions) ? download.checkHash   : Pref.checkHash;
    }

    public static boolean isCheckSize(DownloadItem download) {
        return (download.ownExtraOptions) ? download.checkSize : Pref.checkSize;
    }

    public static boolean isOverwrite(DownloadItem download) {
        return (download.ownExtraOptions) ? download.overwrite  : Pref.overwrite;
    }

    public static boolean isShowProgress(DownloadItem download) {
        return (download.ownExtraOptions) ? download.showProgress : Pref.showProgress;
    }
}
