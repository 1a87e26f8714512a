package cn.m4399.ad.advert.material;

import android.text.TextUtils;

import cn.m4399.ad.advert.AdArchetype;
import cn.m4399.ad.api.AdRequest;
import cn.m4399.ad.api.Advert;
import cn.m4399.ad.support.Logger;
import cn.m4399.ad.support.Result;
import cn.m4399.ad.support.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preload ad material resources.
 */
class MaterialPreloader {
    // Preload slots keyed by ad unit id.
    private static final Map<String, PreloadSlot> preloads = new HashMap<>();

    /**
     * Preload material of the archetype; at most 5 ad units get a new slot.
     */
    static void preload(AdArchetype archetype) {
        String unitId = archetype.getAdUnitId();
        if (preloads.containsKey(unitId)) {
            PreloadSlot slot = preloads.get(unitId);
            if (slot != null) {
                slot.loadAd();
            }
        } else if (preloads.size() < 5) {
            Logger.verbose("-----> Add new preload ad: %s, %s", archetype.getAdUnitId(),
                    archetype.getClass().getSimpleName());
            // Register it to preload.
            PreloadSlot slot = new PreloadSlot(archetype);
            preloads.put(unitId, slot);
            slot.loadAd();
        }
    }

    /**
     * Fetch the prototypes registered for the unit id and preload their materials.
     *
     * @param unitId  The ad unit id to look up registered prototypes for.
     * @param request The request whose transformed form is used to fetch the materials.
     */
    public static void preloadRegistered(String unitId, final AdRequest request) {
        new UnitIdProvider().requestPrototypes(unitId, new ResultCallback<UnitIdProvider.Response>() {
            @Override
            public void onResult(Result<UnitIdProvider.Response> result) {
                if (result.isSuccess()) {
                    List<UnitIdProvider.PreloadPrototype> prototypes = result.getData().getPrototypes();
                    registerPrototypes(request, prototypes);
                } else {
                    Logger.error("Failed to get registered adp keys");
                }
            }
        });
    }

    /**
     * Check and return the ad if prepared.
     *
     * @param archetype An ad archetype to consume preloaded material.
     * @return An ad built from a preloaded material, or {@code null} if none is prepared.
     */
    public static Advert consumePreloaded(AdArchetype archetype) {
        for (String key : preloads.keySet()) {
            if (!key.equals(archetype.getAdUnitId())) {
                continue;
            }

            PreloadSlot slot = preloads.get(key);
            if (slot != null &&
                    TextUtils.equals(archetype.getChannel(), slot.archetype.getChannel()) &&
                    slot.isOffering() && slot.material.isPrepared()) {
                return archetype.incubate(slot.consume());
            }
        }
        return null;
    }

    private static void registerPrototypes(AdRequest request,
                                           List<? extends AdArchetype> prototypes) {
        List<AdArchetype> prepare = new ArrayList<>();
        // Skip prototypes without an ad unit id.
        for (int i = 0; i < prototypes.size(); ++i) {
            AdArchetype definition = prototypes.get(i);
            String unitId = definition.getAdUnitId();
            if (TextUtils.isEmpty(unitId)) {
                Logger.warn("WARNING: You registered an prototype with empty ad unit id");
                continue;
            }

            prepare.add(definition);

            preloads.put(unitId, new PreloadSlot(definition));
        }

        if (prepare.size() != 0) { // Fetch in batches
            new MaterialFetcher().fetchMaterials(request.transform(), prepare,
                    new ResultCallback<MaterialResponse>() {
                        @Override
                        public void onResult(Result<MaterialResponse> result) {
                            if (result.isSuccess()) {
                                for (AdMaterial material : result.getData().getMaterials()) {
                                    fillMaterial(material, null);
                                }
                            } else {
                                Logger.warn("Failed to preload ad material: %s", result.getMessage());
                            }
                        }
                    });
        } else {
            Logger.debug("No ad prototype to be registered");
        }
    }

    /**
     * Fill the material and offer it to the slot of its key; the slot that loaded it, if any,
     * goes back to EMPTY when it got nothing, so that it can load again.
     */
    private static void fillMaterial(AdMaterial material, final PreloadSlot loader) {
        material.fillContent(new ResultCallback<AdMaterial>() {
            @Override
            public void onResult(Result<AdMaterial> result) {
                if (result.isSuccess()) {
                    AdMaterial material = result.getData();
                    PreloadSlot slot = preloads.get(material.getAdpKey());
                    if (slot != null) {
                        slot.offer(material);
                    }
                } else {
                    Logger.warn("Failed to fill material content: %s", result.getMessage());
                }
                if (loader != null && loader.state == PreloadState.LOADING) {
                    loader.state = PreloadState.EMPTY;
                }
            }
        });
    }

    /**
     * Clear the preloaded ads.
     */
    public static void clear() {
        preloads.clear();
    }

    static enum PreloadState {
        EMPTY, LOADING, OFFERING
    }

    private static final class PreloadSlot {
        private final AdArchetype archetype;
        private PreloadState state = PreloadState.EMPTY;
        private AdMaterial material;

        PreloadSlot(AdArchetype archetype) {
            this.archetype = archetype;
        }

        void loadAd() {
            if (state == PreloadState.EMPTY) {
                state = PreloadState.LOADING;
                new MaterialFetcher().fetchMaterial(archetype.transform(), archetype,
                        new ResultCallback<AdMaterial>() {
                            @Override
                            public void onResult(Result<AdMaterial> result) { // Back to EMPTY on failure.
                                if (result.isSuccess()) {
                                    fillMaterial(result.getData(), PreloadSlot.this);
                                } else {
                                    Logger.warn("Failed to preload ad material: %s",
                                            result.getMessage());
                                    state = PreloadState.EMPTY;
                                }
                            }
                        });
            }
        }

        AdMaterial consume() {
            Logger.verbose("An preloaded ad consumed: %s", archetype.getAdUnitId());
            AdMaterial consumed = material;

            state = PreloadState.EMPTY;
            material = null;
            loadAd();

            return consumed;
        }

        void offer(AdMaterial material) {
            if (!isOffering()) {
                Logger.verbose("New ad preloaded: %s", archetype.getAdUnitId());
                state = PreloadState.OFFERING;
                this.material = material;
            }
        }

        boolean isOffering() {
            return state == PreloadState.OFFERING;
        }

    }
}
