/*
 * An empty HealthRepository implementation that Dagger builds through its @Inject constructor.
 */
package br.com.quarenex.br.health_data.repository

import javax.inject.Inject

class HealthRepositoryImpl @Inject constructor() : HealthRepository
