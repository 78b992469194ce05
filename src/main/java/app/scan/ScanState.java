/*
 * Three stages, PREVIEW, SUCCESS and DONE, for tracking where scanning stands.
 */
package app.scan;

enum ScanState {
  PREVIEW,
  SUCCESS,
  DONE
}
