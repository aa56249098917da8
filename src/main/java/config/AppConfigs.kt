/*
 * AdKey, QqConfig and WxConfig are empty classes without any members.
 */
package config

/**
 * The keys ConfigApp hands out; nothing in the app reads them.
 */
class AdKey

class QqConfig

class WxConfig
