/*
 * Pools Bitmap objects keyed by a byte count. BasePool keeps the pool's bookkeeping, while this
 * class defines how bitmaps are created, measured, cleared and judged reusable.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapPool extends BasePool implements ObjectPool {
    public BitmapPool(PoolAllocator allocator, Factory factory, Sizer sizer) {
        super(allocator, factory, sizer);
        poolState.getClass();
    }

    @Override
    public final Object create(int intValue) {
        // Makes a bitmap one pixel wide in RGB_565, which uses two bytes per pixel, so a height of
        // ceil(n/2) holds at least n bytes: n = 7 gives height 4, or 8 bytes.
        Bitmap bitmap = Bitmap.createBitmap(1, (int) Math.ceil(intValue / 2.0d), Bitmap.Config.RGB_565);
        return bitmap;
    }

    @Override
    public final void recycle(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        bitmap.recycle();
    }

    @Override
    public final int bucketOf(int i) {
        // The requested size is used as its own bucket key, with no rounding.
        return i;
    }

    @Override
    public final int sizeOf(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        return bitmap.getAllocationByteCount();
    }

    @Override
    public final int normalizeSize(int i) {
        return i;
    }

    @Override
    public final Object obtain(PoolKey poolKey) {
        Bitmap bitmap = (Bitmap) super.obtain(poolKey);
        if (bitmap != null) {
            // A reused bitmap is filled with zero so none of its previous pixels reach the new
            // user.
            bitmap.eraseColor(0);
        }
        return bitmap;
    }

    @Override
    public final boolean isReusable(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // Recycled or immutable bitmaps are never handed out again.
        return (bitmap.isRecycled() || !bitmap.isMutable()) ? false : true;
    }
}
