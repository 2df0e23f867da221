package app

/** The app's dialog ([common.CustomDialog], made by its Builder), under the name some settings use. */
typealias CoreDialog = common.CustomDialog
