package com.melviria.mixin;

import com.melviria.PhoneStateManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels attempts to send chat messages while DND is enabled.
 *
 * Runs on the server (ServerPlayNetworkHandler) and tells the player
 * why the message was dropped.
 */
@Mixin(net.minecraft.class_3244.class)
public abstract class DndChatMixin {

    @Shadow
    public net.minecraft.class_3222 field_14140;

    /**
     * cancellable = true is required; ci.cancel() on a non-cancellable hook throws.
     */
    @Inject(method = "method_44155", at = @At("HEAD"), cancellable = true)
    private void onChatMessage(net.minecraft.class_7471 message, CallbackInfo ci) {
        PhoneStateManager psm = PhoneStateManager.getInstance();
        // No manager instance means chat passes through untouched.
        if (psm == null || !psm.isDndEnabled()) return;

        field_14140.method_7353(
            net.minecraft.class_2561.method_43470("📵 Do Not Disturb is ON — chat is disabled")
                .method_27692(net.minecraft.class_124.field_1065),
            false
        );
        // Cancelling at HEAD skips the whole method_44155 body, dropping the message.
        ci.cancel();
    }
}
