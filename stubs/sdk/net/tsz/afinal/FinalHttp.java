// Stand-in for afinal's HTTP client (net.tsz.afinal.FinalHttp): the app only constructs it
// (PhotoViewReadActivity) and sends nothing through it.
package net.tsz.afinal;

/**
 * Empty body, unlike afinal's FinalHttp, which sends get and post requests.
 */
public class FinalHttp {
}
