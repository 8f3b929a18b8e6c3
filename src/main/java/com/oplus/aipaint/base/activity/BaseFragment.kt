package com.oplus.aipaint.base.activity

import androidx.fragment.app.Fragment

/**
 * Base of the panel fragments. The type parameter names the panel's view model; subclasses obtain
 * it themselves (activityViewModels / viewModels), so no viewModel member is declared here.
 */
abstract class BaseFragment<T : BaseViewModel> : Fragment()
