package expo.modules.kinkoscan

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

/** Declares KinkoScanView to Expo, which creates it where JS renders it. */
class KinkoScanModule : Module() {
    override fun definition() = ModuleDefinition {
        Name("KinkoScan")

        View(KinkoScanView::class) {
            Events("onScan")

            Prop("torch") { view: KinkoScanView, torch: Boolean ->
                view.setTorch(torch)
            }
        }
    }
}
