/*
 * Plain enum; the declaration order gives each state its ordinal, from VZOnDemandNotDownloaded at
 * 0 to VZOnDemandDownloadCancelled at 5.
 */
package com.obnevex.vizmato_framework.constants;

/**
 * Progress of an on-demand resource download, in the order a download passes through them.
 */
public enum VZDownloadState {
    VZOnDemandNotDownloaded,
    VZOnDemandDownloadWillStart,
    VZOnDemandDownloadDidStart,
    VZOnDemandDownloadComplete,
    VZOnDemandDownloadFailed,
    VZOnDemandDownloadCancelled
}
