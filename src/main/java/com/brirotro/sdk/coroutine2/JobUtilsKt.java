/*
 * Reads and disposes the disposable handle kept on a handle owner.
 */
package com.brirotro.sdk.coroutine2;

import kotlinx.coroutines.DisposableHandle;
import com.brirotro.sdk.handles.HandleOwner;

import org.jetbrains.annotations.NotNull;

public final class JobUtilsKt {
    @NotNull
    public static final DisposableHandle getHandle(@NotNull HandleOwner $this$handle) {
        // Returns the owner's field directly; no handle is created here.
        return $this$handle.handle;
    }

    public static final void cancelHandle(@NotNull DisposableHandle $this$cancelHandle) {
        // Disposal is delegated to the handle itself.
        $this$cancelHandle.dispose();
    }

    public static void markDone(HandleOwner $this$markDone) {

    }
}
