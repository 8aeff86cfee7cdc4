/*
 * Relays a VideoDecoder's callbacks into its RenderSource: frames are stored in the owner's frame
 * list and passed to its listeners, and end of stream finishes the owner.
 */
package com.lansosdk.box;

import android.graphics.Bitmap;

final class OwnerListener implements FrameCallback {
		
		private RenderSource owner;
		
		OwnerListener(RenderSource owner) {
			this.owner = owner;
		}
		
		 @Override
	        public final void onEnd()
	        {
	            owner.finish();
	            // Clearing decoder lets addListener see that decoding has ended, so it can replay
	            // onEnd to late listeners.
	            owner.decoder = null;
	        }

		 @Override
	        public final void onFrame(Bitmap bitmap, long timeUs)
	        {
	            if(!owner.released.get()){
	            	 synchronized (owner.frames)
	 	            {
	 	                owner.frames.add(new FrameRequest(bitmap, timeUs));
	 	                for (final FrameCallback l : owner.listeners)
	 	                {
	 	                    l.onFrame(bitmap, timeUs);
	 	                }
	 	            }
	            }
	        }

}
