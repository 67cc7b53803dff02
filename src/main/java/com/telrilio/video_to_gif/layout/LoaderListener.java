/*
 * Callback interface that receives a finished list of any element type through onComplete.
 */
package com.telrilio.video_to_gif.layout;

import java.util.List;

public interface LoaderListener {
	public void onComplete(List<?> list);
}
