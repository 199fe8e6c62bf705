/*
 * Recycles a fixed set of 30 textured FrameBuffer slots between a free queue and a used deque. A
 * caller takes a slot with acquireFrame, fills it, and files it with addUsedFrame. It later drains
 * the slot with pollUsedFrame and hands it back with returnFrame. releaseAll deletes the texture
 * of every slot still held in either container.
 */
package video.gl;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/*
 * Pool of 30 frame textures. Rendered frames are pushed to the front of the used deque,
 * so they are polled back newest first, i.e. in reverse order.
 */
/*package*/ class FramePool {

    /**
     * Both are capped at 30, so addFirst or add on a full container throws IllegalStateException.
     */
    private final LinkedBlockingDeque<FrameBuffer> usedFrames = new LinkedBlockingDeque<>(30);
    private final LinkedBlockingQueue<FrameBuffer> freeFrames = new LinkedBlockingQueue<>(30);

    FramePool() {
        fillFreeFrames();
    }

    private void fillFreeFrames() {

        for (int i=0; i<30; i++) {
            freeFrames.add(new FrameBuffer());
        }
    }

    void addUsedFrame(FrameBuffer buff) {
        usedFrames.addFirst(buff);
    }

    int getUsedCount() {
        return usedFrames.size();
    }

    FrameBuffer acquireFrame() {

        FrameBuffer buff = freeFrames.poll();

        // With no free slot left, the oldest used frame at the tail is recycled; removeLast throws
        // NoSuchElementException when both containers are empty.
        if (buff == null) {
            buff = usedFrames.removeLast();
        }

        return buff;
    }

    FrameBuffer pollUsedFrame() {
        return usedFrames.poll();
    }

    void releaseAll() {

        for (FrameBuffer buff : usedFrames) {
            GlUtils.deleteTexture(buff.textureId);
        }

        for (FrameBuffer buff : freeFrames) {
            GlUtils.deleteTexture(buff.textureId);
        }

        usedFrames.clear();
        freeFrames.clear();
    }

    void returnFrame(FrameBuffer buff) {
        freeFrames.add(buff);
    }

    /*package*/ static class FrameBuffer {

        /*package*/ long timestampUs;
        /*package*/ int textureId;

        /*package*/ FrameBuffer() {

            try {
                textureId = GlHelper.createTexture();
            } catch (GlException e) {
                e.printStackTrace();
                // -1 marks a slot without a texture; renderFrame then skips the copy but still
                // files the slot.
                textureId = -1;
            }
        }
    }
}
