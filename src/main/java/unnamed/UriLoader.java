/*
 * Loads a resource for a Uri by scheme. File, content and android.resource go to the subclass's
 * path or content-Uri loader, http and https go to the optional HTTP loader as a GlideUrl, and
 * every other scheme yields null.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

public abstract class UriLoader implements ModelLoader {
   public final Context context;
   public final ModelLoader httpLoader;

   public UriLoader(Context context, ModelLoader httpLoader) {
      this.context = context;
      this.httpLoader = httpLoader;
   }

   public static boolean isLocalScheme(String scheme) {
      return "file".equals(scheme) || "content".equals(scheme) || "android.resource".equals(scheme);
   }

   @Override
   public Resource decode(Object model, int width, int height) {
      // The model must be a Uri, else ClassCastException.
      return decodeUri((Uri) model, width, height);
   }

   public final Resource decodeUri(Uri uri, int width, int height) {
      String scheme = uri.getScheme();
      Resource resource = null;
      // A null scheme matches no branch and yields null.
      if (isLocalScheme(scheme)) {
         // Path-style local URIs are turned into a path string; other local URIs are handed over
         // as a Uri.
         if (UriUtils.isPathUri(uri)) {
            String pathSegment = UriUtils.toPath(uri);
            resource = this.loadFromPath(context, pathSegment);
         } else {
            resource = this.loadFromContentUri(context, uri);
         }
      } else if (httpLoader != null && ("http".equals(scheme) || "https".equals(scheme))) {
         resource = httpLoader.decode(new GlideUrl(uri.toString()), width, height);
      }

      return resource;
   }

   public abstract Resource loadFromContentUri(Context context, Uri uri);

   public abstract Resource loadFromPath(Context context, String path);
}
