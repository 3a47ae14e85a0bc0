package com.elberex.core.data

/** The download state of a material: "download", "downloading", "paused", "in_queue", "need_update", "error_no_space", "error_network"... */
class DownloadStatusStringComponent(var status: String) : Component
