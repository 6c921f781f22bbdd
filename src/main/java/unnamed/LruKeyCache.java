/*
 * Caches objects in a wr under keys made of a model plus width and height, reusing key objects
 * from a shared pool. get returns its lookup key to the pool at once; keys handed to put go back
 * only when the cache calls its j override.
 */
package unnamed;

import java.util.Queue;

public class LruKeyCache {
    public final wr cache;

    public LruKeyCache(int maxSize) {
        cache = new wr(maxSize) {
            @Override
            public void j(Object key, Object value) {
                recycle((CacheKey) key, value);
            }

            public void recycle(CacheKey cacheKey, Object value) {
                cacheKey.recycle();
            }
        };
    }

    public Object get(Object keyModel, int keyWidth, int keyHeight) {
        CacheKey cacheKey = CacheKey.obtain(keyModel, keyWidth, keyHeight);
        Object obj = cache.g(cacheKey);
        // The lookup key is only needed for this call, so it is pooled again for the next obtain.
        cacheKey.recycle();
        return obj;
    }

    public void put(Object keyModel, int keyWidth, int keyHeight, Object object) {
        CacheKey cacheKey = CacheKey.obtain(keyModel, keyWidth, keyHeight);
        cache.k(cacheKey, object);
    }


    public static final class CacheKey {
        public Object model;
        public int width;
        public int height;

        public static final Queue keyPool = qk0.c(0);

        public static CacheKey obtain(Object model, int width, int height) {
            // poll yields null on an empty pool, and a fresh key is made then.
            CacheKey result = (CacheKey) keyPool.poll();
            if (result == null)
                result = new CacheKey();
            result.init(model, width, height);
            return result;
        }

        public final void init(Object model, int width, int height) {
            this.model = model;
            this.width = width;
            this.height = height;
        }

        public void recycle() {
            keyPool.offer(this);
        }


        @Override
        public boolean equals(Object o) {
            if (o instanceof CacheKey) {
                CacheKey other = (CacheKey) o;
                // model must be non-null, since equals and hashCode both call it.
                return width == other.width && height == other.height && model.equals(other.model);

            } else {
                return false;
            }
        }


        /**
         * Example: height 2, width 3, model hash 5 gives (31*2+3)*31+5 = 2020.
         */
        @Override
        public int hashCode() {
            int result = height;
            result = 31 * result + width;
            result = 31 * result + model.hashCode();
            return result;
        }

    }
}
