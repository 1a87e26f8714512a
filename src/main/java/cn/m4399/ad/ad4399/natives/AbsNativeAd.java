package cn.m4399.ad.ad4399.natives;

public abstract class AbsNativeAd {
    /** What a native ad shows of its material. */
    public interface NativeMaterial {
    }
}
