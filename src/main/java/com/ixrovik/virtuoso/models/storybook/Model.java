package com.ixrovik.virtuoso.models.storybook;

import java.util.List;

/**
 * A device model of the catalogue and how it pairs.
 */
public class Model {

    private String id;

    private LocalizedText name;

    private LocalizedText desc;

    /**
     * Pictures of the model; the first is shown in the list.
     */
    private List<Medium> media;

    /**
     * The device types a device of this model registers as.
     */
    private List<LookupParam> lookupParams;

    private Integer oauthAppId;

    /**
     * As in Story: 1 QR code, 4 OAuth, 8 gateway, 32 Wi-Fi.
     */
    private Integer pairingType;

    /**
     * Device types of the gateways this model pairs through.
     */
    private List<Integer> dependencyDeviceTypes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LocalizedText getName() {
        return name;
    }

    public void setName(LocalizedText name) {
        this.name = name;
    }

    public LocalizedText getDesc() {
        return desc;
    }

    public void setDesc(LocalizedText desc) {
        this.desc = desc;
    }

    public List<Medium> getMedia() {
        return media;
    }

    public void setMedia(List<Medium> media) {
        this.media = media;
    }

    public List<LookupParam> getLookupParams() {
        return lookupParams;
    }

    public void setLookupParams(List<LookupParam> lookupParams) {
        this.lookupParams = lookupParams;
    }

    public Integer getOauthAppId() {
        return oauthAppId;
    }

    public void setOauthAppId(Integer oauthAppId) {
        this.oauthAppId = oauthAppId;
    }

    public Integer getPairingType() {
        return pairingType;
    }

    public void setPairingType(Integer pairingType) {
        this.pairingType = pairingType;
    }

    public List<Integer> getDependencyDeviceTypes() {
        return dependencyDeviceTypes;
    }

    public void setDependencyDeviceTypes(List<Integer> dependencyDeviceTypes) {
        this.dependencyDeviceTypes = dependencyDeviceTypes;
    }
}
