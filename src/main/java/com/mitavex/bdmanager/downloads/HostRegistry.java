package com.mitavex.bdmanager.downloads;

import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.AppUtil;

import java.util.ArrayList;
import java.util.Random;

public final class HostRegistry {
    private static ArrayList<HostEntry> hosts = new ArrayList<>();

    public static ArrayList<HostEntry> copyHosts() {
        ArrayList<HostEntry> copy;
        synchronized (hosts) {
            // Shallow copy: the list is new but its entries are shared with the registry.
            copy = (ArrayList) hosts.clone();
        }
        return copy;
    }

    /**
     * Filters a snapshot, so matching runs without the lock and entries added meanwhile are not
     * seen.
     */
    public static ArrayList<HostEntry> findByType(int type) {
        ArrayList<HostEntry> result = new ArrayList<>();
        for (HostEntry entry : copyHosts()) {
            if (entry != null && entry.port == type) {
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
     * Keeps each entry's score equal to its list position; every mutator calls it while still
     * holding the lock.
     */
    private static void reindex() {
        synchronized (hosts) {
            for (int i = 0; i < hosts.size(); i++) {
                hosts.get(i).score = i;
            }
        }
    }

    public static int indexOf(HostEntry entry) {
        int index;
        synchronized (hosts) {
            index = hosts.indexOf(entry);
        }
        return index;
    }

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
            hosts.remove(entry);
            reindex();
        }
    }

    /**
     * Candidates are tried in the order given, each against every rule entry (port 0) in registry
     * order, and the first hit wins; null if nothing matches.
     */
    public static HostEntry findHost(String str) {
        String[] hostNames = str.split(",");
        for (String hostName : hostNames) {
            for (HostEntry host : findByType(0)) {
                if (host != null) {
                    String[] allowedTypes = host.hostName.split(",");
                    for (String type : allowedTypes) {
                        // a leading or trailing "*" acts as a wildcard
                        boolean prefix = type.startsWith("*");
                        boolean suffix = type.endsWith("*");
                        // Every "*" is removed, not only the ends, and a pattern of just "*"
                        // becomes empty and so matches any host; only the exact comparison ignores
                        // case.
                        String name = type.replace("*", "");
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
     * The path must contain "/", or substring(0, -1) throws; "/sdcard/dl/a.zip" gives
     * "/sdcard/dl", and the order is own path, matching host, default path, then a built one.
     */
    public static String resolvePath(DownloadItem download) {
        if (download.path.length() != 0)
            return download.path.substring(0, download.path.lastIndexOf("/"));
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            if (found == null) {
                if (Pref.defaultPath.length() != 0)
                    return Pref.defaultPath.substring(0);
                else {
                    return AppUtil.buildPath(resolveAutoFlag(download), Pref.basePath, download.category, "/");
                }
            } else {
                return found.ipAddress.substring(0);
            }
        }
    }

    // the note holds "true" (length 4) or "false"; when empty it is filled from the preference
    private static boolean resolveAutoFlag(DownloadItem download) {
        boolean autoValue;
        if (download.note.length() == 4) {
            autoValue = true;
        } else if (download.note.length() >= 4) {
            autoValue = false;
        } else {
            download.note = (Pref.autoFlag) ? "true" : "false";
            autoValue = Pref.autoFlag;
        }

        return autoValue;
    }

    public static String resolveServer(DownloadItem download) {
        if (download.url.contains("dimonvideo.ru")) {
            return "DVGet";
        } else if (download.extra.length() != 0) {
            return download.extra;
        } else {
            String domain = AppUtil.getDomain(download.url);
            if (AppUtil.isPoolHost(domain) && Pref.getServerChoice() == 0) {
                String[] servers = AppUtil.getServers();
                // nextInt(5) + 1 picks an index from 1 to 5, so entry 0 is never chosen and the
                // server array needs at least six entries.
                return servers[new Random().nextInt(5) + 1];
            } else {
                HostEntry found = findHost(domain);
                if (found != null) {
                    return found.status;
                } else {
                    // The current server is set lazily to the first server the first time a
                    // download has no matching host.
                    if (AppUtil.currentServer == null) {
                        AppUtil.currentServer = AppUtil.getServers()[0];
                    }
                    return AppUtil.getCurrentServer();
                }
            }
        }
    }

    public static int resolveTimeout(DownloadItem download) {
        if (download.flags != 0)
            return download.flags;
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.priority : Pref.getTimeout();
        }
    }

    public static int resolveRetryDelay(DownloadItem download) {
        if (download.mode != 0) {
            return download.mode;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.hits : Pref.getRetryDelay();
        }
    }

    public static int resolveRetries(DownloadItem download) {
        if (download.group != 0) {
            return download.group;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            // A host's retry count is used only when non-zero, unlike timeout and retry delay,
            // where a host value of zero is still returned.
            return (found != null && found.sortKey != 0) ? found.sortKey : Pref.getRetries();
        }
    }

    public static HostEntry findByPrefix(String ip) {
        // Only the argument is lowercased; stored names are compared as they are.
        String start = ip.toLowerCase();
        for (HostEntry entry : findByType(1)) {
            if (entry != null && entry.hostName.equals(start)) {
                return entry;
            }
        }

        return null;
    }

    /**
     * An entry named ip is updated in place and the whole table saved
     * asynchronously; otherwise a port 1 entry is added to memory before it is stored.
     */
    public static void putHost(String ip, String date, String note) {
        for (HostEntry entry : findByType(1)) {
            if (entry != null && entry.hostName.equals(ip)) {
                entry.comment = date;
                entry.source = note;
                HostDatabase.updateAllAsync();
                return;
            }
        }

        HostEntry entry = new HostEntry();
        entry.port = 1;
        entry.hostName = ip;
        entry.comment = date;
        entry.source = note;
        HostRegistry.add(entry);
        HostDatabase.insertOne(entry);
    }

    public static String resolveDirectory(DownloadItem download) {
        if (download.treeUri.length() != 0)
            return download.treeUri;
        else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found == null) ? AppUtil.buildDirectory(resolveAutoFlag(download), Pref.getDirectoryRoot(), download.category, "/") :
                    found.note;
        }
    }

    /**
     * The download's notify flag chooses its own options over the global preferences; the same
     * holds for the methods below.
     */
    public static boolean isOptionOne(DownloadItem download) {
        return (download.notify) ? download.wifiOnly : Pref.wifiOnly;
    }

    public static boolean isOptionTwo(DownloadItem download) {
        return (download.notify) ? download.autoStart : Pref.autoStart;
    }

    public static boolean isOptionThree(DownloadItem download) {
        return (download.notify) ? download.retryOnFail  : Pref.retryOnFail;
    }

    public static boolean isOptionFour(DownloadItem download) {
        return (download.notify) ? download.exclusive : Pref.ignoreErrors;
    }

    public static boolean isOptionFive(DownloadItem download) {
        return (download.notify) ? download.verified : Pref.verified;
    }

    public static boolean isOptionSix(DownloadItem download) {
        return (download.notify) ? download.archived : Pref.archived;
    }

    public static int resolveLimit(DownloadItem download) {
        // When ignoreSize is set the download's own value wins, otherwise the matching host's
        // value or the preference.
        if (download.ignoreSize) {
            return download.rank;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.ttl : Pref.getLimit();
        }
    }

    public static boolean resolveEnabled(DownloadItem download) {
        if (download.ignoreSize) {
            return download.keepFile;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.enabled : Pref.keepFile;
        }
    }

    public static boolean resolveSecure(DownloadItem download) {
        if (download.ignoreSize) {
            return download.silent;
        } else {
            HostEntry found = findHost(AppUtil.getDomain(download.url));
            return (found != null) ? found.starred : Pref.silent;
        }
    }

    public static String resolveAgent(DownloadItem download) {
        // The resumable flag chooses the download's own value over the preference for this and the
        // following options.
        return (download.resumable) ? download.headers : Pref.headers;
    }

    public static String resolveReferer(DownloadItem download) {
        return (download.resumable) ? download.auth : Pref.auth;
    }

    public static boolean isOptionSeven(DownloadItem download) {
        return (download.resumable) ? download.sslIgnore : Pref.sslIgnore;
    }

    public static boolean isOptionEight(DownloadItem download) {
        return (download.resumable) ? download.chunked : Pref.chunked;
    }

    public static boolean isOptionNine(DownloadItem download) {
        return (download.resumable) ? download.multiThread : Pref.multiThread;
    }

    public static boolean isOptionTen(DownloadItem download) {
        return (download.resumable) ? download.checkHash   : Pref.checkHash;
    }

    public static boolean isOptionEleven(DownloadItem download) {
        return (download.resumable) ? download.checkSize : Pref.checkSize;
    }

    public static boolean isOptionTwelve(DownloadItem download) {
        return (download.resumable) ? download.overwrite  : Pref.overwrite;
    }

    public static boolean isOptionThirteen(DownloadItem download) {
        return (download.resumable) ? download.showProgress : Pref.showProgress;
    }
}
