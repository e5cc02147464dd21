/*
 * Queries a NAS music service's media list API and downloads files and images from it. The list
 * and search methods build a medialist_api.php URL whose act String.format sets to list or search,
 * add a type and paging values as URI template variables, and post it. The reply goes to an
 * XmlResponseExtractor together with a response built on ctx and the database from
 * NasApiDbHelper.getDatabase(ctx), and the extractor's result is returned. The two download
 * methods use their own extractors instead and return a Bitmap or a byte count.
 */
package com.zendavel.nasapi.cgiwrapper.cgi;

import android.content.Context;
import android.graphics.Bitmap;

import com.zendavel.apiframework.response.DownloadImgExtractor;
import com.zendavel.apiframework.response.DownloadResponseExtractor;
import com.zendavel.apiframework.response.XmlResponseExtractor;
import com.zendavel.nasapi.cgiwrapper.AbstractCgiWrapper;
import com.zendavel.nasapi.cgiwrapper.RequestConfig;
import com.zendavel.nasapi.cgiwrapper.db.NasApiDbHelper;
import com.zendavel.nasapi.response.musicstation.FolderListResponse;
import com.zendavel.nasapi.response.musicstation.SongListResponse;

import java.io.IOException;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.RestTemplate;

public class MusicStation2 extends AbstractCgiWrapper {
    private static final String ApiPath = "/musicstation/api";

    /**
     * act=%s is filled with List or Search below; each method's parameters start with & because
     * this path already holds a query.
     */
    private static final String MediaListApi = ApiPath + "/medialist_api.php?act=%s";
    /**
     * This path has no query, so getFile appends its parameters starting with ?.
     */
    private static final String GetFileApi = ApiPath + "/as_get_file_api.php";

    private static final String List = "list";
    private static final String Search = "search";

    public MusicStation2(Context ctx, RequestConfig config) {
        super(ctx, config);
    }

    public FolderListResponse getFolderList(String sid, String linkid) {
        // The type value selects the list; folder and upnp lists take a linkid but no paging,
        // while album and genre lists add pagesize and currpage.
        String parameter = "&sid={sid}&type=folder&linkid={linkid}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        FolderListResponse response = new FolderListResponse(ctx);

        // The extractor receives the Data class, the pre-built response and the database, and
        // execute returns what it extracts; sid and linkid fill {sid} and {linkid} by position, so
        // their order must match the URL.
        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<FolderListResponse.Data, FolderListResponse>(FolderListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, linkid);
    }

    public SongListResponse getSongList(String sid, String pagesize, String currpage) {
        String parameter = "&sid={sid}&type=songs&pagesize={pagesize}&currpage={currpage}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        SongListResponse response = new SongListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<SongListResponse.Data, SongListResponse>(SongListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, pagesize, currpage);
    }

    public FolderListResponse getAlbumList(String sid, String linkid, String pagesize, String currpage) {
        String parameter = "&sid={sid}&type=album&linkid={linkid}&pagesize={pagesize}&currpage={currpage}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        FolderListResponse response = new FolderListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<FolderListResponse.Data, FolderListResponse>(FolderListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, linkid, pagesize, currpage);
    }

    public FolderListResponse getGenreList(String sid, String linkid, String pagesize, String currpage) {
        String parameter = "&sid={sid}&type=genre&linkid={linkid}&pagesize={pagesize}&currpage={currpage}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        FolderListResponse response = new FolderListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<FolderListResponse.Data, FolderListResponse>(FolderListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, linkid, pagesize, currpage);
    }

    /**
     * The request is the same as getSongList except for type=recent.
     */
    public SongListResponse getRecentNewList(String sid, String pagesize, String currpage) {
        String parameter = "&sid={sid}&type=recent&pagesize={pagesize}&currpage={currpage}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        SongListResponse response = new SongListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<SongListResponse.Data, SongListResponse>(SongListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, pagesize, currpage);
    }

    /**
     * No paging values are sent for this list, only the session id.
     */
    public SongListResponse getMyFavorite(String sid) {
        String parameter = "&sid={sid}&type=myfavorite";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        SongListResponse response = new SongListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<SongListResponse.Data, SongListResponse>(SongListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid);
    }

    public FolderListResponse getUpnpList(String sid, String linkid) {
        String parameter = "&sid={sid}&type=upnp&linkid={linkid}";
        String url = String.format(hostUrl + MediaListApi + parameter, List);

        RestTemplate template = createRestTemplate();
        FolderListResponse response = new FolderListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<FolderListResponse.Data, FolderListResponse>(FolderListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, linkid);
    }

    /**
     * imagePath is used as the whole URL without hostUrl, so callers must pass an absolute
     * address; the image is requested with POST and DownloadImgExtractor turns the reply into the
     * returned Bitmap.
     */
    public Bitmap fetchMultimediaImage(String imagePath) {
        RestTemplate template = createRestTemplate();

        return template.execute(imagePath, HttpMethod.POST, null, new DownloadImgExtractor());
    }

    public SongListResponse searchSongList(String sid, String Q, String Qt) {
        // Q and Qt are passed through unchanged as search variables, and the reply is parsed as a
        // song list.
        String parameter = "&sid={sid}&Q={Q}&Qt={Qt}";
        String url = String.format(hostUrl + MediaListApi + parameter, Search);

        RestTemplate template = createRestTemplate();
        SongListResponse response = new SongListResponse(ctx);

        return template.execute(url, HttpMethod.POST, null, new XmlResponseExtractor<SongListResponse.Data, SongListResponse>(SongListResponse.Data.class, response, NasApiDbHelper.getDatabase(ctx)), sid, Q, Qt);
    }

    /**
     * range is final because the anonymous RequestCallback below reads it; it serves both as the
     * Range header offset and as the start offset given to DownloadResponseExtractor, so the local
     * file and the server's bytes line up.
     */
    public long getFile(String sid, String ext, String f, final long range, String destFile, DownloadResponseExtractor.DownloadProgressCallback cb) {
        String parameter = "?sid={sid}&ext={ext}&f={f}";
        String url = hostUrl + GetFileApi + parameter;

        RestTemplate template = createRestTemplate();

        // The callback sets the header before the request is sent; for example, range 1048576
        // gives bytes=1048576-, which asks for everything from that offset to the end, and range 0
        // asks for the whole file.
        long downloadSize = template.execute(url, HttpMethod.POST, new RequestCallback() {
            @Override
            public void doWithRequest(ClientHttpRequest request) throws IOException {
                // resume the download from the given byte offset
                request.getHeaders().set("Range", "bytes=" + range + "-");
            }
        }, new DownloadResponseExtractor(destFile, range, cb), sid, ext, f);

        // The value is whatever DownloadResponseExtractor reports as the downloaded size, unboxed
        // to long.
        return downloadSize;
    }
}
