/*
 * Downloads one byte range of a task on its own thread, speaking HTTP/1.0 directly over a Socket
 * or SSLSocket. Each pass of the main loop parses the current link, builds the request by hand,
 * reads and parses the status line and headers itself, and then retries, follows a redirect, fails
 * the chunk, or streams the body to the DownloadThread sink through writeChunk. The first chunk
 * also learns the total size and a file name from the reply, and may split the rest of the file
 * into new Chunk objects, each run by a new ChunkThread on the same task and sink. All chunks
 * share the DownloadItem's fields, such as cookie, sizeBytes, noRange and the chunk list, and one
 * static SSLContext. Unless it returns early because Back.running is false or the chunk state is
 * 0, the thread ends by handing its chunk to the chunk list's finish.
 */
package com.mitavex.bdmanager.downloads;

import android.content.Intent;
import android.util.Base64;

import com.mitavex.bdmanager.ANote;
import com.mitavex.bdmanager.AppUtil;
import com.mitavex.bdmanager.Back;
import com.mitavex.bdmanager.Pref;
import com.mitavex.bdmanager.R;
import com.mitavex.bdmanager.Web;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * One thread serves one chunk, and it takes no locks. Every bit of coordination with the other
 * chunks of the same download goes through the shared task, the sink and the task's chunk list.
 */
public final class ChunkThread extends Thread{

        /**
         * Shared with every other ChunkThread of the same download, so any field set here, such as
         * noRange or sendReferer, also changes how those threads build their requests.
         */
        private DownloadItem task;
        /**
         * Receives the body bytes through writeChunk. It is also passed on to the chunk list's
         * attach and finish and to any chunk threads started by a split.
         */
        private DownloadThread sink;
        /**
         * The range this thread owns. Its state field drives the attempt loop: the loop runs only
         * while the state is 1 or 5.
         */
        private Chunk chunk;
        /**
         * The connection for the current attempt. Each attempt opens a new one, and closeSocket
         * drops it.
         */
        private Socket socket;

        public ChunkThread(DownloadItem task, DownloadThread sink, Chunk chunk){
            this.task = task;
            this.sink = sink;
            this.chunk = chunk;
        }

        /**
         * Called before retries and exits that follow a connect, so the next attempt always opens
         * a new socket. Because the field is cleared and errors from close are swallowed, a second
         * call does nothing.
         */
        private void closeSocket(){

            // The socket is closed and the field cleared in every case.
            if(socket != null){
                try{ socket.close(); }catch(Throwable thr){}
            }
            socket = null;
        }

        /**
         * One context is shared by all chunk threads and is created lazily on the first run.
         * Passing null to init selects the default key managers, trust managers and random source.
         */
        private static SSLContext sslContext = null;

        @Override
        public final void run(){

            if(this.chunk != null){
            // Staggers the connection start by chunk index: chunk 3 waits 300 ms before
            // connecting, and chunk 0 starts at once.
            AppUtil.sleep(this.chunk.index * 100);

            // Every run starts from the task's original url. Redirects found later change only
            // link and currentUrl, and only for this run.
            this.task.currentUrl = this.task.url;
            String link = this.task.currentUrl;

            // If creating the context throws, the error is swallowed and the field stays null. A
            // later thread then tries again, and this thread takes the plain Socket branch when it
            // opens its connection.
            if(sslContext == null){
                try{
                    sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, null);
                }catch(Throwable thr){}
            }

            // Pref gives seconds, so 30 becomes 30000 ms, and 0 or a negative value becomes 500
            // ms. The same value serves as the connect timeout, as the read timeout, and as the
            // pause before retrying after a plain IOException.
            int serverTimeOut = Pref.getTimeout() * 1000;
            if(serverTimeOut <= 0){ serverTimeOut = 500; }

            // host lives outside the loop because a link that begins with "/" leaves it unchanged,
            // which keeps the host from the previous pass.
            String host = "";
            // Holds the string resource of the latest retryable failure. It is appended to the
            // message only when the attempt limit is reached.
            int lastError = 0;
            // These flags last for the whole run, so a retry that was made because of a server
            // reply keeps its effect on later passes.
            boolean openEndedRange = false, codeFilter = false, plainHttp = true;

            //host-specific tweaks
            if(this.task.url.contains("tohax.com")){ openEndedRange = true; }
            // sendReferer and noRange are task fields, so these settings also reach the other
            // chunks of the task.
            if(this.task.url.contains("mail.ru") || this.task.url.contains("twrp.me")){ this.task.sendReferer = 1; }
            if(this.task.url.contains("webshare.cz")){ this.task.noRange = 1; }

            // Each pass is one attempt. errCounter goes up at the top of the pass and again on
            // most retry paths. Example with a limit of 10 and repeated timeouts: the count goes
            // 1→2, 3→4, 5→6, 7→8, 9→10, and the sixth pass stops at 11, so only five connections
            // are tried.
            for(int errCounter = 0; (this.chunk.state == 1 || this.chunk.state == 5); ){
                if(!Back.running){
                    closeSocket(); return;
                }

                // While networkMode is not 0, the loop polls once a second without counting an
                // attempt. Back.running is still checked on each pass.
                if(this.task.networkMode != 0){
                    AppUtil.sleep(1000L);
                    continue;
                }

                errCounter++; //Number Of Attempts

                // The message shows errCounter minus one, then the text of lastError if any
                // retryable failure was recorded.
                if(errCounter >= Pref.getMaxAttempts()){
                    this.task.comment = AppUtil.getString(R.string.s062) + " ("+ (errCounter - 1) +")"
                        + (lastError != 0 ? AppUtil.getString(lastError) :"");
                    this.chunk.state = 4; break;
                }

                //----Protocol.......................................
                boolean noScheme = true;

                // The scheme is stripped on every pass. A link without one, such as a rebuilt
                // redirect, keeps the previous scheme; the first pass defaults to plain http.
                if(link.toLowerCase().startsWith("http://")){
                    link = link.substring(7);plainHttp = true; noScheme = false;
                }else if(link.toLowerCase().startsWith("https://")){
                    link = link.substring(8);plainHttp = false; noScheme = false;
                }

                int j = link.indexOf("://");

                //Unknown Protocol
                if(noScheme && j != -1 && j < 9){ this.task.comment = AppUtil.getString(R.string.s051)
                            + " ("+ link.substring(0, j + 3) +")"; this.chunk.state = 4; break;
                }

                String path = "/";
                // The path starts at the first "/", or at the first "?" when there is no slash.
                // Example: "h:8080/a/b?x" gives host "h:8080" and path "/a/b?x". A link with
                // neither character becomes the whole host, and the path stays "/".
                j = link.indexOf("/");//HOST:PORT/PATH/FILE

                if(j == -1){ j = link.indexOf("?"); }
                if(j != -1){
                    path = link.substring(j);
                    if(j != 0){ host = link.substring(0, j); }}
                else{
                    host = link;}

                if(AppUtil.isInvalidHost(host)){
                    this.task.comment = AppUtil.getString(R.string.s078); this.chunk.state = 4; break;}

                // The default port follows the scheme. A ":port" suffix overrides it. An empty or
                // unparsable suffix keeps the default, but it is still cut from host. Example:
                // "h:8443" gives 8443, and "h:" gives 80 or 443.
                int port = plainHttp ? 80 : 443;
                j = host.indexOf(":");

                if(j != -1){
                    try{ String str = host.substring(j + 1);
                        if(str.length() != 0){
                            port = Integer.parseInt(str);}}
                    catch(Throwable e){}
                    host = host.substring(0, j);
                }

                // Looked up by the bare host without its port. A null result means no Basic
                // credentials are added below.
                HostEntry login = HostRegistry.findLogin(host);
                // This check runs after port parsing, so for such links it overrides any port
                // given in the link.
                if(link.contains("streambox.in")){ port = 8081; }

                // The request uses HTTP/1.0, so the server closes the connection after the
                // response. The body loop relies on that to detect the end of the body.
                String getRequest = "GET "+ path +" HTTP/1.0\r\n";
                getRequest += "Host: "+ host +"\r\n";
                getRequest += "Pragma: no-cache\r\n";
                getRequest += "Cache-Control: no-cache\r\n";
                getRequest += "User-Agent: "+ HostRegistry.resolveUserAgent(this.task) +"\r\n";
                getRequest += "Accept: */*\r\n";

                // A complete Authorization value is sent as it is. Otherwise Basic credentials come
                // from the host entry; NO_WRAP keeps the header on one line.
                if(!(this.task.authorization.length() == 0)) getRequest += "Authorization: "+ this.task.authorization +"\r\n";
                    else getRequest += (login == null) ? "" : "Authorization: Basic "+ Base64.encodeToString((login.user +":"+ login.password).getBytes(),Base64.NO_WRAP) +"\r\n";

                // An explicit task.referer always wins. Otherwise a Referer is sent only when
                // sendReferer is not 0. It uses pageUrl when that is at least 7 characters long,
                // and the task url when it is shorter.
                getRequest += (!(this.task.referer.length() == 0) ? "Referer: "+ this.task.referer +"\r\n" : ((this.task.sendReferer == 0) ? "" : "Referer: "+ ((this.task.pageUrl.length() >= 7) ? this.task.pageUrl : this.task.url) +"\r\n"));
                // Range is left out entirely when noRange is 1. After a first 403 (codeFilter),
                // a range that would start at 0 starts at 1 instead. The end offset is left out
                // when end is -1 or openEndedRange is set, giving "bytes=N-". Example: position 1000 and
                // end 4999 give "bytes=1000-4999".
                getRequest += ((this.task.noRange == 1) ? "" : "Range: bytes="+ ((codeFilter && this.chunk.position == 0) ? 1 : this.chunk.position) +"-"+ ((this.chunk.end == -1 || openEndedRange) ? "" : this.chunk.end) +"\r\n");
                // task.cookie is replaced by any Set-Cookie in a reply below, so a retry or a
                // redirect sends that value back.
                getRequest += (this.task.cookie.length() == 0 ? "" : "Cookie: "+ this.task.cookie +"\r\n");

                //extra headers: names and values are kept line by line in two fields
                if(!(this.task.headerNames.length() == 0)){
                // Names and values are paired line by line. They are used only when both have the
                // same number of lines.
                String[] arr0 = this.task.headerNames.split("\n");

                if(arr0.length == this.task.headerValues.split("\n").length){

                for(j = 0; j < arr0.length; j++){
                    getRequest += arr0[j] +": "+ this.task.headerValues.split("\n")[j] +"\r\n";
                }
                }}

                getRequest += "\r\n"; //End of headers

                // flagHT becomes true when one more 768-byte read might overflow iBuffer. The
                // header loop then stops and treats everything it has read as body.
                boolean flagHT = false;
                int speedLimit = HostRegistry.resolveSpeedLimit(this.task), partCount = HostRegistry.resolvePartCount(this.task);
                // The buffer size is speedLimit*128/partCount, clamped to 9–16 KiB. Example:
                // 512*128/4 = 16384. This division is outside any try, so resolvePartCount must
                // not return 0.
                this.chunk.bufferSize = (speedLimit * 128) / partCount;

                if(this.chunk.bufferSize < 9 * 1024) this.chunk.bufferSize = 9 * 1024;
                if(this.chunk.bufferSize > (16 * 1024)) this.chunk.bufferSize = 16 * 1024;

                byte[] iBuffer, oBuffer;

                // An OutOfMemoryError is a Throwable, so a failed allocation ends the chunk
                // instead of the thread. iBuffer gathers the raw bytes while the headers are read,
                // and oBuffer holds the body bytes handed to the sink.
                try{ oBuffer = new byte[this.chunk.bufferSize]; iBuffer = new byte[this.chunk.bufferSize]; }
                catch(Throwable e){ this.task.comment = AppUtil.getString(R.string.s063); this.chunk.state = 4; break; }
                // This is the pause in ms before each read; a speedLimit of 961 means no pause.
                this.chunk.delay = (speedLimit == 961 ? 0 : (partCount * (this.chunk.bufferSize * 1000)) / AppUtil.getSpeedFactor(speedLimit));

                try{
                    // The socket is created unconnected so that both timeouts can be set before
                    // connect. When the context is null, an https link still gets a plain Socket
                    // here.
                    this.socket = (plainHttp == false && sslContext != null) ? (SSLSocket)sslContext.getSocketFactory().createSocket() : new Socket();
                    this.socket.setSoTimeout(serverTimeOut);
                    this.socket.connect(new InetSocketAddress(host, port), serverTimeOut);

                }catch(UnknownHostException e){
                    this.task.comment = AppUtil.getString(R.string.s036); this.chunk.state = 4;
                    closeSocket(); break;
                }catch(SocketTimeoutException e){
                    // A connect timeout is retried after only 100 ms and counts two attempts.
                    closeSocket(); AppUtil.sleep(100L);
                    lastError = R.string.s048; errCounter++; continue; //Service Unavailable
                }catch(IOException e){ //"Connection Refused" error
                    // Any other IOException, such as a refused connection, waits the whole server
                    // timeout before the retry.
                    closeSocket(); AppUtil.sleep(serverTimeOut);
                    lastError = R.string.s046; errCounter++; continue;
                }catch(Throwable e){
                    // Any other error raises the timeout to 16 s for all later attempts and
                    // retries without a pause.
                    closeSocket(); lastError = R.string.s063; serverTimeOut = 16000;
                    errCounter++; continue;
                }

                // State 0 stops the chunk. Checking here means a chunk stopped during connect
                // sends no request.
                if(!Back.running || this.chunk.state == 0){
                    closeSocket(); return; }

                InputStream in;
                int sockReadLen;
                String str, str2;
                boolean headersFound;
                try{
                    // The handshake is started explicitly, and the host name is then checked
                    // against the session with the platform's default HostnameVerifier, because an
                    // SSLSocket does not check the host name by itself. SSLPeerUnverifiedException
                    // is an SSLException, so a mismatch goes to the SSL retry branch below.
                    if(this.socket instanceof SSLSocket){
                        SSLSocket sslSocket = (SSLSocket)this.socket;
                        sslSocket.startHandshake();
                        if(!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sslSocket.getSession())){
                            throw new SSLPeerUnverifiedException(host);
                        }
                    }
                    in = this.socket.getInputStream();
                    // The whole request is written in one call. getBytes() with no charset uses
                    // the platform default.
                    this.socket.getOutputStream().write(getRequest.getBytes());

                    if(!Back.running || this.chunk.state == 0){
                        closeSocket(); return;
                    }
                    AppUtil.sleep(100L);

                    // arr is the 768-byte read buffer. str keeps one char per received byte, so an
                    // index in str is also a byte offset into iBuffer. str2 decodes the same bytes
                    // as UTF-8 for the file name search. sockReadLen counts the raw bytes held in
                    // iBuffer.
                    byte[] arr = new byte[768];
                    str = ""; str2 = "";
                    sockReadLen = 0;

                    //read until the end of the header block; bytes after it are the start of the body
                    while(true){
                        // Another thread can change the chunk state while the headers are being
                        // read. Any state other than 1 or 5 ends the header read without headers.
                        if(this.chunk.state != 1 && this.chunk.state != 5){
                            headersFound = false; break;
                        }

                        int len = in.read(arr);

                        if(!Back.running || this.chunk.state == 0){
                            closeSocket(); return;
                        }

                        // On end of stream, no bytes at all means no headers were received. Data
                        // that does not start with "HTTP/" is kept as body. Otherwise a blank line
                        // is appended, so the partial header block is parsed as complete, and len
                        // 0 skips the copy.
                        if(len == -1){ //End Of Stream

                            if(sockReadLen == 0){ headersFound = false; break; }

                            if(!str.startsWith("HTTP/")){
                                System.arraycopy(iBuffer, 0, oBuffer, 0, sockReadLen); headersFound = false; break;
                            }
                            str += "\r\n\r\n"; str2 += "\r\n\r\n";
                            len = 0;
                        }

                        if(len != 0){
                            // flagHT is tested after every copy, and the loop stops before an
                            // overflowing read can happen. Example: with a 9216-byte iBuffer and
                            // full 768-byte reads, the check first trips once 9216 bytes are held,
                            // which is the twelfth read.
                            System.arraycopy(arr, 0, iBuffer, sockReadLen, len);
                            sockReadLen += len;
                            flagHT = ((arr.length + sockReadLen) > iBuffer.length);

                            byte[] part2 = new byte[len];
                            System.arraycopy(arr, 0, part2, 0, len);
                            str2 += new String(part2,"UTF-8");

                            StringBuilder str0 = new StringBuilder();
                            // Each byte is cast straight to a char, so str has exactly as many
                            // chars as bytes were read. The header offset computed below depends
                            // on that.
                            for(int i = 0; i < len; i++){
                                str0.append((char)arr[i]);
                            }
                            str += str0.toString();
                        }

                        String ht = "\r\n";
                        // Looks for CRLF CRLF first. Only a reply that starts with "HTTP/" and has
                        // no CRLF CRLF falls back to a bare LF LF.
                        j = str.indexOf("\r\n" + "\r\n");

                        if(j == -1 && str.startsWith("HTTP/")){
                            ht = "\n";
                            j = str.indexOf("\n" + "\n");
                        }

                        // Example: a CRLF CRLF found at index 120 gives hdrLen 124. The bytes
                        // after those 124 move to the start of oBuffer, and sockReadLen becomes
                        // the count of body bytes already received.
                        if(j > 0){
                            String hdrEnd = ht + ht;
                            int hdrLen = hdrEnd.length() + j;
                            sockReadLen -= hdrLen;
                            System.arraycopy(iBuffer, hdrLen, oBuffer, 0, sockReadLen);
                            str2 = str2.substring(0, hdrEnd.length() + str2.indexOf(hdrEnd));
                            str = str.substring(0, j).replaceAll("\r\n"," ").replaceAll("\n"," "); //For Headers Parsing
                            headersFound = true;
                            break;
                        }

                        // The buffer filled without any header terminator, so all the bytes read
                        // are handed on as body.
                        if(flagHT){ //buffer is full but no end of headers
                            System.arraycopy(iBuffer, 0, oBuffer, 0, sockReadLen);
                            headersFound = false;
                            break;
                        }
                    }

                }catch (SSLException sslErr) {
                    // SSL errors are retried after 100 ms without setting lastError. Once the
                    // count passes 8, the chunk fails with its own message instead of the usual
                    // attempt-limit message.
                    closeSocket(); AppUtil.sleep(100L);errCounter++;

                    if(errCounter > 8){
                        this.task.comment = AppUtil.getText(R.string.s720); this.chunk.state = 4;
                        break;
                    }
                    continue;
                }catch(SocketTimeoutException e){
                    closeSocket();AppUtil.sleep(100L);
                    lastError = R.string.s048; errCounter++; continue; //Service Unavailable
                }catch(IOException e){
                    closeSocket(); AppUtil.sleep(serverTimeOut);
                    lastError = R.string.s046; errCounter++; continue;
                }catch(Throwable e){
                    closeSocket(); AppUtil.sleep(100L);
                    lastError = R.string.s063; errCounter++; continue;
                }

                if(headersFound){

                // A header is found by the position of its "name:" token, and its value is the
                // next token only. Example: "Content-Type: text/html; charset=x" gives the value
                // "text/html;". Each lookup uses indexOf, so it sees only the first header with
                // that name.
                ArrayList<String> hdrList0 = new ArrayList<String>(); //Original case
                ArrayList<String> hdrList = new ArrayList<String>(); //Lower case

                for(String s : Arrays.asList(str.split(" "))){

                    // Empty tokens come from runs of spaces and are skipped, so token positions do
                    // not shift.
                    if(!(s.length() == 0 || (s.compareTo(" ") == 0))){
                        hdrList0.add(s); hdrList.add(s.toLowerCase());
                    }
                }

                //-----------------------HTTPCODE-----------------------
                boolean err416 = false;
                String responseCodeStr, statusClass;

                try{
                    // The code is the first three characters of the second token. Example:
                    // "HTTP/1.1 206 Partial Content" gives "206" and class "2". A missing or short
                    // token throws, and the reply is then treated as a server error.
                    responseCodeStr = hdrList0.get(1).substring(0, 3);
                    statusClass = responseCodeStr.substring(0,1);
                }
                catch(Throwable thr){
                    this.task.comment = AppUtil.getString(R.string.s039);
                    this.chunk.state = 4; closeSocket(); break;
                }

                // Only the first token of the first Set-Cookie value is kept. Example:
                // "Set-Cookie: id=5; path=/" stores "id=5;".
                j = hdrList.indexOf("set-cookie:");

                if(j != (-1) && !(j == (hdrList0.size() - 1))){
                    this.task.cookie = hdrList0.get((j + 1));
                }

                // This HTML check applies only to chunks in state 5. A first 3xx other than 301 is
                // retried once with sendReferer set, which adds a Referer header.
                if(Pref.checkHtml && this.chunk.state == 5 && str.contains("text/html") && !AppUtil.isBadLinkHost(host) && !AppUtil.matchesHeaders(hdrList)){
                    if(this.task.sendReferer == 0 && statusClass.compareTo("3") == 0 && responseCodeStr.compareTo("301") != 0 && !this.task.url.contains("sibnet.ru")){
                        this.task.sendReferer = 1; closeSocket();
                        lastError = R.string.s054; errCounter++; continue;
                    }
                    // An HTML reply counts as a page only if it is not a 3xx, is not a first 403
                    // (codeFilter still false), and carries no file name hint. A first 403 instead
                    // reaches the 4xx branch and is retried there.
                    if((responseCodeStr.compareTo("403") != 0 || codeFilter) && statusClass.compareTo("3") != 0
                            && !str.contains("filename=") && !str.contains("filename*") && !str.contains("filename =")
                            && !str.contains("filename: ") && !str.contains(" name=")){
                        //a web page instead of a file: open it in the browser
                        if(!this.task.probing && this.task.state == 1){
                            AppUtil.startActivity(new Intent(AppUtil.context, Web.class)
                                        .putExtra(Intent.EXTRA_TEXT, this.task.url).putExtra("ModeEdit", 1));}

                        this.task.webPage = true; this.task.comment = AppUtil.getString(R.string.s054);
                        this.chunk.state = 4; closeSocket(); break;
                    }
                }

                // A 3xx reply with no Location value, or with "location:" as the last token, skips
                // this block and is handled below like any other reply.
                if(statusClass.compareTo("3") == 0){ //3xx Redirect
                    if(responseCodeStr.compareTo("305") == 0){ //Use Proxy
                        this.task.comment = AppUtil.getString(R.string.s037) +" ("+ AppUtil.getString(R.string.s040) +")"; this.chunk.state = 4; closeSocket(); break;
                    }

                    // The Location value is resolved as follows. "//" takes the current scheme. A
                    // value containing "/" is appended to host and its port. A bare name replaces the last
                    // segment of the current link, so "h/dir/f" with "x" becomes "h/dir/x".
                    j = hdrList.indexOf("location:");

                    if(j != -1 && !(j == (hdrList0.size() - 1))){
                    String str1 = hdrList0.get((j + 1)).trim();
                    if(str1.startsWith("//")){ str1 = (plainHttp ? "http:" : "https:") + str1; }

                if(!(AppUtil.isFullUrl(str1))){
                    j = str1.indexOf("://");
                    if(j == -1 || j >= 9){

                        j = str1.indexOf("/");
                if(j != -1){
                    // Example: host "h", port 8080 over http. "/a/b" becomes "h:8080/a/b", and
                    // "a/b" gets a slash inserted, giving the same result. The port is written
                    // only when it differs from the scheme default.
                    str1 = host + (port != (plainHttp ? 80 : 443) ? ":" + port : "") + (j == 0 ? "" : "/")+ str1;
                }
                else{
                        // link has no scheme at this point, so the rebuilt target has none either,
                        // and the next pass keeps the current scheme.
                        j = link.lastIndexOf("/");
                        if(j == -1){ j = link.length();
                        } str1 = link.substring(0, j) +"/"+ str1; }
                }
                }

                    // currentUrl follows the current link across redirects. Redirect chains are bounded
                    // by the attempt limit.
                    this.task.currentUrl = str1;
                    closeSocket();
                    lastError = R.string.s037;
                    // The next pass parses the new target from the start, including host, port and
                    // credentials.
                    link = str1;
                    errCounter++;
                    continue;
                    }
                }
            else if(statusClass.compareTo("4") == 0){ //4xx Client Error
                    // Each 4xx below builds a message from the code. A first 403 does not keep
                    // that message, because it retries instead.
                    this.task.comment = AppUtil.getString(R.string.s038) +" (";

            if(responseCodeStr.compareTo("400") == 0) this.task.comment += AppUtil.getString(R.string.s041);
            else if(responseCodeStr.compareTo("401") == 0){
                    this.task.comment += AppUtil.getString(R.string.s042);
            }
            else if(responseCodeStr.compareTo("403") == 0){

            // The first 403 is retried with codeFilter set. That makes a Range starting at 0 start
            // at 1 and lets an HTML 403 count as a page. A second 403 fails the chunk.
            if(!codeFilter){
                    closeSocket(); codeFilter = true;
                    lastError = R.string.s043; errCounter++;
                    continue;
            }
                    this.task.comment += AppUtil.getString(R.string.s043);
                }
            else if(responseCodeStr.compareTo("404") == 0){
                this.task.comment += AppUtil.getString(R.string.s044);
            }
            else if(responseCodeStr.compareTo("410") == 0){
                    this.task.comment += AppUtil.getString(R.string.s045);
            }else
                    this.task.comment += "HTTP "+ responseCodeStr;

                this.task.comment += ")";

                // For a host that AppUtil.isBadLinkHost accepts, its own message replaces the 4xx
                // text and a note is shown.
                if(AppUtil.isBadLinkHost(host)){
                    this.task.comment = AppUtil.getString(R.string.s080); ANote.show("NOTE_BADLINK");}

                closeSocket();

                // 416 is the only 4xx that goes on: it sets err416 and falls through to the
                // Content-Range handling below.
                if(!(responseCodeStr.compareTo("416") == 0)){
                    this.chunk.state = 4; break;
                }
                else{err416 = true;}
            }
            else if(statusClass.compareTo("5") == 0){ //5xx Server Error
                    // Every 5xx ends the chunk at once with no retry. The message names the
                    // specific code when it is known.
                    this.task.comment = AppUtil.getString(R.string.s039) +" (";

            if(responseCodeStr.compareTo("500") == 0){
                this.task.comment += AppUtil.getString(R.string.s046);
            }
            else if(responseCodeStr.compareTo("502") == 0){
                this.task.comment += AppUtil.getString(R.string.s047);
            }
            else if(responseCodeStr.compareTo("503") == 0){
                this.task.comment += AppUtil.getString(R.string.s048);
            }
            else if(responseCodeStr.compareTo("504") == 0){
                this.task.comment += AppUtil.getString(R.string.s049);
            }else{
                this.task.comment += "HTTP "+ responseCodeStr;
            }

                this.task.comment += ")"; this.chunk.state = 4; closeSocket();

                break;
            }

            // j is reused by the branches below. A value of -1 means the reply had no usable
            // Content-Range.
            j = hdrList.indexOf("content-range:");

            // Only chunk 0 learns the size and name. A later chunk with a Content-Range skips the
            // branches below and goes straight to download.
            if(this.chunk.index == 0){//First chunk
                    long oldLen = this.task.sizeBytes;

                    if(j != (-1) && !(j == (hdrList0.size() - 1))){

                try{
                    String[] arrHdr = hdrList0.get((j + ((hdrList.get(j + 1).compareTo("bytes") != 0) ? 1 : 2))).replace(";","").split("/");

                    if(!(arrHdr.length > 1)){
                        j = -1;
                    }else
                    if(!(arrHdr[1].startsWith("*"))){
                        this.task.sizeBytes = Long.parseLong(arrHdr[1].replace("{","").replace("}","").replace("&quot;",""));
                    }
                    else{
                        arrHdr = arrHdr[0].split("-");

                    if(arrHdr.length > 1){
                        this.task.sizeBytes = Long.parseLong(arrHdr[1]) + 1;
                        }
                        else{
                        j = -1;}
                    }
                    }catch(Throwable thr0) { j = -1; }
                }

                    // For 416: if the bytes already held equal the size, the chunk is complete. If
                    // there are more bytes than the size and the reply is HTML, the chunk fails
                    // and the old size is restored. Otherwise the request is retried once without
                    // Range (noRange 1).
                    if(err416){

                        if(this.task.existingBytes == this.task.sizeBytes){
                            this.task.comment = AppUtil.getString(R.string.s065);
                            this.chunk.state = 2;
                        }
                else if(this.task.sizeBytes > 0 && this.task.existingBytes > this.task.sizeBytes && str.contains("text/html")){
                            this.task.comment = AppUtil.getString(R.string.s055); this.chunk.state = 4; this.task.sizeBytes = oldLen;
                        }
                else{
                            if(this.task.noRange == 0){
                                this.task.noRange = 1; closeSocket();
                                lastError = R.string.s041; errCounter++; continue;
                            }
                            this.chunk.state = 4;
                        }
                        closeSocket(); break;
                    }

                    // With no Content-Range, an HTML reply fails a state-1 chunk. Any status other
                    // than 206 means the server is sending the whole file, so the position and the
                    // existing byte count go back to 0.
                    if(j == (-1)){

                if(this.chunk.state == 1 && str.contains("text/html")){
                            this.task.comment = AppUtil.getString(R.string.s055); this.chunk.state = 4; closeSocket(); break;
                    }
                    if(!(responseCodeStr.compareTo("206") == 0)){//Start from scratch
                        this.chunk.position = 0; this.task.existingBytes = 0;

                    // cannotResume is set, and the toast shown, only once per task and only when
                    // the connection mode is 0. A probing task gets no toast.
                    if(this.task.cannotResume == 0 && HostRegistry.resolveConnectionMode(this.task) == 0){
                            this.task.cannotResume = 1;
                            if(!this.task.probing){
                                AppUtil.showToast(AppUtil.getString(R.string.s050) +" "+ this.task.fileName, true);}

                        }}
                    // The size is reset to 0 and then read from the first token of Content-Length.
                    // Example: "Content-Length: 5000" gives 5000. A missing or unparsable value
                    // leaves the size unknown at 0.
                    this.task.sizeBytes = 0; j = hdrList.indexOf("content-length:");

                    if(j != (-1) && !(j == (hdrList0.size() - 1))){

                try{
                            if(!(hdrList.get((j + 1)).contains("array"))){

                                this.task.sizeBytes = Long.parseLong(hdrList0.get((j + 1)).replace(";","").replace("&quot;",""));
                            }
                        }catch(Throwable thr) {}
                    }
                    }

                    //--------------------------File name----------------------------------
                    try{
                    // Search order: "filename=", then "filename*" (value after charset'language',
                    // so after the second apostrophe), "filename =", "filename: ", then " name=".
                    // The value ends at the line end.
                    String str1 = AppUtil.urlDecode(str2);
                    String lowerHdr = str1.toLowerCase();

                    // filenameHDRlen is the number of characters skipped past the match. It is 9
                    // for "filename=", 1 for the apostrophe in filename*, 10 for "filename =" and
                    // "filename: ", and 6 for " name=". Example: "filename*=UTF-8''a.zip" points
                    // at the second apostrophe, giving "a.zip".
                    int filenameHDRlen = 9;
                    int filenameHDRidx = lowerHdr.indexOf("filename=");

                    if(filenameHDRidx == -1){
                        j = lowerHdr.indexOf("filename*");
                        if(j != -1){
                            filenameHDRidx = lowerHdr.indexOf("'", j);
                            if(filenameHDRidx != -1 && lowerHdr.indexOf("'", filenameHDRidx + 1) != -1){ filenameHDRidx = lowerHdr.indexOf("'", filenameHDRidx + 1); }
                            if(filenameHDRidx != -1){ filenameHDRlen = 1; }
                            else{ filenameHDRidx = j; }
                        }
                    }
                    if(filenameHDRidx == -1){
                        filenameHDRlen = 10;
                        filenameHDRidx = lowerHdr.indexOf("filename =");
                    }
                    if(filenameHDRidx == -1){
                        filenameHDRlen = 10;
                        filenameHDRidx = lowerHdr.indexOf("filename: ");
                    }
                    if(filenameHDRidx == -1){
                        filenameHDRidx = lowerHdr.indexOf(" name=");
                        filenameHDRlen = 6;
                    }

                if(filenameHDRidx != -1){
                    // The value ends at the first CR after the match, else at the first LF, else
                    // at the end of the text.
                    j = lowerHdr.indexOf("\r",filenameHDRidx);

                        if(j == -1){
                            j = lowerHdr.indexOf("\n",filenameHDRidx);
                        }
                        if(j == -1){
                            j = lowerHdr.length();
                        }

                        this.task.suggestedName = str1.substring(filenameHDRlen + filenameHDRidx, j).trim();

                        if(!(this.task.suggestedName.length() == 0)){
                        // The value is cut at ";" or "?" only when that character comes after
                        // index 2. Example: "a.zip;x" becomes "a.zip".
                        j = this.task.suggestedName.indexOf(";");
                        if(j > 2){this.task.suggestedName = this.task.suggestedName.substring(0, j);}
                    j = this.task.suggestedName.indexOf("?");
                        if(j > 2){this.task.suggestedName = this.task.suggestedName.substring(0, j);}

                        this.task.suggestedName = AppUtil.sanitizeFileName(this.task.suggestedName);
                        }
                    }

                // A long currentUrl that differs from the end of the url is tried as a name source.
                if(this.task.suggestedName.length() == 0 && (this.task.currentUrl.length() > 32 && !this.task.url.endsWith(this.task.currentUrl))){

                    String name = AppUtil.fileNameFromUrl(this.task.currentUrl);
                                if(AppUtil.isValidFileName(name)){
                                    this.task.suggestedName = name; }}

                //look for a file name in the query parameters of a long link
                if(this.task.suggestedName.length() == 0 && this.task.currentUrl.length() > 32){

                    String decodedTag = AppUtil.urlDecode(this.task.currentUrl); String lowerTag = decodedTag.toLowerCase();

                    // Keys are matched in a lower-case copy, but the value is taken from the
                    // decoded original, so its case is kept. A value runs to the next "&" and must
                    // be at least 3 characters long. The first key that yields a valid name wins.
                    for(String key : AppUtil.fileNameKeys){
                            int start = lowerTag.indexOf(key);

                if(start != -1){

                            int uLen = key.length();
                            int end = decodedTag.indexOf("&",start + uLen); if(end == -1){ end = decodedTag.length(); }

                if(start + uLen < end - 2){
                            String value = decodedTag.substring(start + uLen, end).trim();
                            if(AppUtil.isValidFileName(value)){
                                this.task.suggestedName = (value.contains("/") ? AppUtil.fileNameFromUrl(value) : AppUtil.sanitizeFileName(value));
                                break;
                                }
                            }
                        }
                    }
                    }

                // Last resort: the MIME map is keyed by the content type without its parameters.
                // Example: "text/plain;" is looked up as "text/plain", and the extension is added
                // to the current file name.
                if(this.task.category == 0 && this.task.suggestedName.length() == 0){
                    j = hdrList.indexOf("content-type:");
                    if(j != -1 && !(j == (hdrList0.size() - 1))){

                        try{
                    String ext = Pref.mimeExtensions.get(hdrList.get((j + 1)).split(";")[0]);
                if(!(ext == null)){
                    this.task.suggestedName = this.task.fileName +"."+ ext;//Setup File Extension by Mime
                    }
                        }catch(Throwable thr){}}
                    }

                    // The task is renamed only when it has no category yet, the option is on, and
                    // the new name maps to a non-zero category. The category is then recomputed
                    // from that name.
                    if(Pref.renameByHeader && this.task.category == 0 && ((this.task.suggestedName.length() != 0) && AppUtil.getCategory(this.task.suggestedName) != 0)){

                    this.task.fileName = this.task.suggestedName;
                    this.task.category = AppUtil.getCategory(this.task.fileName);
                    }

                    }catch(Throwable t) { this.task.suggestedName = ""; }

                }

                else if(j == -1 && HostRegistry.resolveConnectionMode(this.task) == 1 && this.chunk.start != 0 && this.chunk.state == 1 && !(responseCodeStr.compareTo("206") == 0))
                        {

                    //Server does not support ranges: retry once without an end offset
                    if(!openEndedRange && !err416){
                        closeSocket(); openEndedRange = true;
                        lastError = R.string.s041; errCounter++; continue;
                    }
                    this.chunk.state = 4;
                    }

                else if((j == -1 || err416) && this.chunk.state == 1)
                        {

                    // A later chunk that has received nothing while resolveConnectionMode is 0 is dropped
                    // from the task instead of downloading.
                    if((HostRegistry.resolveConnectionMode(this.task) == 0 && this.chunk.start == this.chunk.position)){
                        this.chunk.state = 4;
                        // The chunk is also taken out of the task's chunk list, not only marked
                        // failed.
                        this.task.chunks.remove(this.chunk);
                    }
                    else if(str.contains("text/html")){
                        this.task.comment = AppUtil.getString(R.string.s055); this.chunk.state = 4;
                }
                }

            }
            //---------------------------PARSING COMPLETED----------------------------
        if(this.task.sizeBytes >= 4294967296L){
            ANote.show("NOTE_BIGSIZE");}

        // Only state 1 reads the body. A chunk still in state 5 here becomes 0 and leaves the
        // loop, so state 5 passes read headers only.
        if(this.chunk.state == 1){

            if(this.task.cannotResume == 1 && HostRegistry.resolveConnectionMode(this.task) == 0){
                ANote.show("NOTE_SMARTDL");}

        // Splitting happens only when the size is known, nothing has been written yet, cannotResume
        // is 0 and Range headers are still being sent (noRange 0).
        if (this.task.sizeBytes != 0 && (this.task.existingBytes == 0 && (this.task.cannotResume == 0 && this.task.noRange == 0))) {
                    //------------------Split Chunks------------------

                    if (HostRegistry.resolveConnectionMode(this.task) == 1) {

                        try{
                            this.task.chunks.attach(sink);}catch (Throwable thr) { }

                    } else if (HostRegistry.resolvePartCount(this.task) > 1 && (this.chunk.index == 0 && (this.task.chunks.size() == 1))) {

                        // The file is split into resolvePartCount parts, each at least the
                        // minimum chunk size. Example: 2.5 MiB split into 8 with a 1024 KiB
                        // minimum gives 320 KiB, which is raised to 1 MiB. Since 8 MiB exceeds the
                        // size, count becomes 2+1=3, and new chunks start at 1 MiB and 2 MiB.
                        long t_len = this.task.sizeBytes / HostRegistry.resolvePartCount(this.task);

                        if (t_len < (Pref.getMinChunkSizeKb() * 1024)) {//File size is too low
                            t_len = (Pref.getMinChunkSizeKb() * 1024);
                        }

                        long count = HostRegistry.resolvePartCount(this.task);

                        if ((t_len * count) > this.task.sizeBytes) {
                            count = (this.task.sizeBytes / t_len) + 1;
                        }

                        // Chunks 1 to count-1 start at i times t_len with an end of -1, and each
                        // gets its own thread at once. A failure marks this chunk 3, which stops
                        // its body loop after its first writeChunk call.
                        for (int i = 1; i < count; i++) {

                            try { Chunk chunk2 = new Chunk(); chunk2.state = 1; chunk2.index = i;

                                chunk2.start = i * t_len; chunk2.position = chunk2.start; chunk2.end = -1;

                                this.task.chunks.add(chunk2); new ChunkThread(this.task, sink, chunk2).start();

                            } catch (Throwable thr) { this.chunk.state = 3; }
                        }
                    }
                }

                        // An end of -1 becomes the last byte index. Example: size 1000 gives 999.
                        // An unknown size of 0 leaves it at -1.
                        if (this.chunk.end == -1) { this.chunk.end = (this.task.sizeBytes - 1); }
                        this.chunk.startTime = System.currentTimeMillis();

                        try{
                            boolean endOfStream = false;

                            // writeChunk runs before each read, so the first call hands over the
                            // body bytes that came with the headers, and each later call hands
                            // over the previous read. The loop also ends when writeChunk returns
                            // false, the state leaves 1 or networkMode changes.
                            while(this.sink.writeChunk(this.chunk, oBuffer, sockReadLen)
                                    && this.chunk.state == 1
                                    && this.task.networkMode == 0){

                                    AppUtil.sleep(this.chunk.delay);
                                    // A new buffer is made when chunk.bufferSize no longer matches
                                    // the current one, so the next read uses the new size.
                                    if(!(oBuffer.length == this.chunk.bufferSize)){oBuffer = new byte[this.chunk.bufferSize];}

                                    sockReadLen = in.read(oBuffer);

                                    if(!Back.running){
                                        closeSocket(); return;
                                    }
                                    // Bytes from the last successful read were already handed over
                                    // by the loop condition, so breaking on -1 loses nothing.
                                    if(sockReadLen == -1){
                                        endOfStream = true; break;
                                    }
                                }

                                // When the size was unknown (sizeBytes 0), end stays -1. For such
                                // a chunk, end of stream is the only sign that the
                                // download is complete.
                                if(endOfStream && this.chunk.end == -1){
                                    this.task.comment = AppUtil.getString(R.string.s058); this.chunk.state = 2;
                                }
                        }catch(Throwable e){}

                        closeSocket();
            }
            else{
                if(this.chunk.state == 5){ this.chunk.state = 0; } closeSocket(); break;
            }
        }

        // Reached after every break or loop exit, but not after the early returns taken when
        // Back.running is false or the state turns 0.
        this.task.chunks.finish(this.sink, this.chunk);

        // A later chunk that failed while the connection mode is 0 shows the same note as an
        // unresumable download.
        if(this.chunk.index > 0 && (this.chunk.state == 4 && HostRegistry.resolveConnectionMode(this.task) == 0)){
            ANote.show("NOTE_SMARTDL");}
        }
    }
}
