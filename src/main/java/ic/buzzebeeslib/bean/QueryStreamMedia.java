/*
 * Parses one media attachment of a stream post from JSON, keeping its link fields plus photo or
 * video details chosen by its "type". For photos, a rule named by the caller picks which entry of
 * the "images" array becomes photo_images_src. Further rewrites then build or adjust that URL from
 * the attachment's own src. GetPhotoURL later returns that URL, or a Graph API picture URL for
 * photo_fbid when it is empty.
 */
package ic.buzzebeeslib.bean;

import ic.buzzebeeslib.util.JsonUtil;
import ic.buzzebeeslib.util.LogUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryStreamMedia implements Serializable {
    public String href = "";
    public String alt = "";
    public String type = "";
    public String src = "";

    public String photo_aid = "";
    public String photo_pid = "";
    public String photo_fbid = "";
    public String photo_owner = "";
    public String photo_owner_name = "";
    public String photo_index = "";
    public int photo_width = 0;
    public int photo_height = 0;

    public String photo_images_src = "";
    public int photo_images_width = 0;
    public int photo_images_height = 0;

    public String video_display_url = "";
    public String video_source_url = "";
    public String video_source_type = "";

    public String src_instagram= "";

    public QueryStreamMedia() {}

    /**
     * logic_facebook_photo_url selects the photo rule: "logic_1", "logic_2", or any other value
     * for the third path; in the photo branch equals is called on it, so it must not be null
     * there.
     */
    public QueryStreamMedia(JSONObject jObject, String logic_facebook_photo_url) {

        try {
            this.href = JsonUtil.getString(jObject, "href");
            this.alt = JsonUtil.getString(jObject, "alt");
            this.type = JsonUtil.getString(jObject, "type");
            this.src = JsonUtil.getString(jObject, "src");/// facebook

            if (this.type.equals("photo")) {
                // getJSONObject throws when "photo" is missing, which jumps to the outer catch and
                // leaves every photo field at its default.
                JSONObject Photo = jObject.getJSONObject("photo");
                this.photo_aid = JsonUtil.getString(Photo, "aid");
                this.photo_pid = JsonUtil.getString(Photo, "pid");
                this.photo_fbid = JsonUtil.getString(Photo, "fbid");
                this.photo_owner = JsonUtil.getString(Photo, "owner");
                this.photo_index = JsonUtil.getString(Photo, "index");
                this.photo_width = JsonUtil.getInt(Photo, "width");
                this.photo_height = JsonUtil.getInt(Photo, "height");

                LogUtil.LogI("PONG", "logic_facebook_photo_url=" + logic_facebook_photo_url);

                // Any failure while reading "images" is swallowed, keeping whatever image was
                // chosen so far, and the rewrite steps below still run.
                try {
                    JSONArray Images = Photo.getJSONArray("images");
                    if (Images.length() > 0) {

                        if (logic_facebook_photo_url.equals("logic_1")) {
                            // logic_1: first image whose src ends with "_n.jpg"
                            for (int i = 0; i < Images.length(); i++) {
                                JSONObject _Image = Images.getJSONObject(i);
                                String _image_src = JsonUtil.getString(_Image, "src");
                                // Example: "a_n.jpg" and "A_N.JPG" both match; the loop stops at
                                // the first match, so later entries are ignored, and with no match
                                // the URL stays empty.
                                if (_image_src.toLowerCase().endsWith("_n.jpg")) {
                                    this.photo_images_src = JsonUtil.getString(_Image, "src");
                                    this.photo_images_width = JsonUtil.getInt(_Image, "width");
                                    this.photo_images_height = JsonUtil.getInt(_Image, "height");

                                    break;
                                }
                            }


                        } else if (logic_facebook_photo_url.equals("logic_2")) {
                            // logic_2: the image with the largest area

                            int size_image_max = 0;
                            int size_image = 0;

                            for (int i = 0; i < Images.length(); i++) {
                                JSONObject _Image = Images.getJSONObject(i);
                                // Example: 720x960 gives 691200 and beats 130x130 at 16900. The
                                // test is strictly greater, so on equal areas the earlier image is
                                // kept, and an image with zero area is never chosen.
                                size_image = JsonUtil.getInt(_Image, "width") * JsonUtil.getInt(_Image, "height");

                                if (size_image > size_image_max) {
                                    size_image_max = size_image;
                                    this.photo_images_src = JsonUtil.getString(_Image, "src");
                                    this.photo_images_width = JsonUtil.getInt(_Image, "width");
                                    this.photo_images_height = JsonUtil.getInt(_Image, "height");
                                }
                            }
                        }

                    }

                } catch (Exception e) {

                }

                if (logic_facebook_photo_url.equals("logic_1")) {
                    // logic_1 keeps the image chosen above

                } else if (logic_facebook_photo_url.equals("logic_2")) {
                    // fall back to the stream src when no "_n." image was found

                    if (this.photo_images_src.indexOf("_n.") <= 0) {

                        if (!this.src.equals("")) {

                            // A src with a "?" after its first character is used unchanged;
                            // otherwise "_s." is swapped for "_n.", so "x_s.jpg" becomes
                            // "x_n.jpg".
                            if ( this.src.indexOf("?") > 0) {
                                 this.photo_images_src = this.src;

                            } else {
                                this.photo_images_src = this.src.replace("_s.", "_n.");

                            }

                        }

                    }
                } else {
                    // other logic: strip thumbnail size segments from the url
                    if (this.photo_images_src != null && ! this.photo_images_src.equals("")) {
                        if (this.photo_images_src.toLowerCase().contains("?oh")) {

                        } else {
                            this.photo_images_src = replace_string_photo_src_logic_3(this.photo_images_src);
                        }

                     }

                    // With no image URL set, one is built from src. A src containing "?oh" is
                    // copied unchanged. Any other src with "?" is copied and then stripped of size
                    // segments. A src without "?" has "_s." swapped for "_n." before the same
                    // stripping.
                    if (this.photo_images_src.equals("")) {

                        if (this.src != null && ! this.src.equals("")) {

                            if (this.src.toLowerCase().contains("?oh")) {
                                this.photo_images_src = this.src;

                            } else {
                                if (this.src.toLowerCase().contains("?")) {
                                  this.photo_images_src = this.src;

                                } else {
                                // This is a literal replace, the same as in the logic_2 branch:
                                // only "_s." is replaced, and "_sm" is left as it is.
                                this.photo_images_src = this.src.replace("_s.", "_n.");

                                }
                                this.photo_images_src = replace_string_photo_src_logic_3(this.photo_images_src);

                            }

                        } else {
                            // A null or empty src leaves no photo URL, so GetPhotoURL falls back
                            // to the Graph API URL.
                            this.photo_images_src = "";
                        }

                    }

                    // A src containing "__gda__" in any letter case clears the chosen URL; this
                    // check runs last, so it overrides every earlier choice in this branch.
                    if (this.src != null) {
                        if (! this.src.equals("")) {
                            if (this.src.toLowerCase().contains("__gda__")) {
                                this.photo_images_src = "";
                            }
                        }
                    }

                }


            } else if (this.type.equals("video")) {

                // As with "photo", a missing "video" object throws into the outer catch and leaves
                // the video fields empty.
                JSONObject Video = jObject.getJSONObject("video");
                this.video_display_url = JsonUtil.getString(Video, "display_url");
                this.video_source_url = JsonUtil.getString(Video, "source_url");
                this.video_source_type = JsonUtil.getString(Video, "source_type");
            }
        } catch (JSONException e) {
            // Parse failures are only logged; the object keeps whatever fields were set before the
            // failing read.
            LogUtil.LogI("MyLog", "(JSONException|parseValue|QueryStreamMedia): " + e.getMessage());
        }
    }

    /**
     * Deletes known thumbnail size path segments, so "a/p130x130/b.jpg" becomes "a/b.jpg";
     * replaceAll treats each pattern as a regex, but none holds special characters, so each
     * matches literally.
     */
    private String replace_string_photo_src_logic_3(String pic_url) {
        String str_return = pic_url;

        str_return = str_return.replaceAll("p130x130/", "").replaceAll("s130x130/", "");
        str_return = str_return.replaceAll("p118x90/", "").replaceAll("s118x90/", "");
        str_return = str_return.replaceAll("p75x225/", "");
        str_return = str_return.replaceAll("p100x100/", "").replaceAll("s100x100/", "");
        str_return = str_return.replaceAll("s110x80/", "");
        str_return = str_return.replaceAll("p128x128/", "").replaceAll("s128x128/", "");

          return str_return;
    }

    /**
     * Returns photo_images_src when it is non-empty. Otherwise builds a Graph API picture URL from
     * photo_fbid, with pTokenFacebook appended as the access token.
     */
    public String GetPhotoURL(String pTokenFacebook) {
        String photo_url = "";
        if (! this.photo_images_src.equals(""))   {
            photo_url = this.photo_images_src;
        } else {
            photo_url = "https://graph.facebook.com/" + this.photo_fbid + "/picture?access_token=" + pTokenFacebook;
        }
        return photo_url;
    }
}
